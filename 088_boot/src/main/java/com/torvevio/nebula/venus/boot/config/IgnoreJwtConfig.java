package com.torvevio.nebula.venus.boot.config;

import com.torvevio.nebula.security.local.transform.JwtSecurityAuthorizationFilter;
import com.torvevio.nebula.security.sdk.config.NebulaWebSecurityConfigurerAdapter;
import com.torvevio.nebula.venus.boot.filter.IgnoreJwtFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.stereotype.Component;

/**
 * @ClassName IgnoreJwtConfig
 */
@Component
public class IgnoreJwtConfig implements NebulaWebSecurityConfigurerAdapter {

    @Autowired
    private IgnoreJwtFilter ignoreJwtFilter;

    /**
     * Order matters: ignoreJwtFilter runs ahead of JwtSecurityAuthorizationFilter, so its token
     * work on login-free URLs is done before that filter sees the request.
     */
    @Override
    public void configure(HttpSecurity http) throws Exception {
        /** 对免登录无需权限认证的url进行JWT token解析及token转成本地token的工作 */
        http.addFilterBefore(ignoreJwtFilter, JwtSecurityAuthorizationFilter.class);
    }
}
