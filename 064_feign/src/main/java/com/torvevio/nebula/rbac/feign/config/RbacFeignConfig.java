package com.torvevio.nebula.rbac.feign.config;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 配置注入
 *
 */
@Configuration
@EnableFeignClients(basePackages = "com.torvevio.nebula.rbac.feign")
@ComponentScan("com.torvevio.nebula.rbac.feign")
public class RbacFeignConfig {
}
