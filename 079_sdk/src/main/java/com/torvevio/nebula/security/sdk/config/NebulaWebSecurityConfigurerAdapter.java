package com.torvevio.nebula.security.sdk.config;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;

/**
 * 自定义权限过滤器设置
 *
 */
@FunctionalInterface
public interface NebulaWebSecurityConfigurerAdapter {

    /**
     * 自定义
     *
     * @param httpSecurity
     * @throws Exception
     */
    void configure(HttpSecurity httpSecurity) throws Exception;
}
