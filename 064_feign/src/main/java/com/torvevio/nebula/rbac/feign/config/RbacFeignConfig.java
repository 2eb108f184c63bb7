package com.torvevio.nebula.rbac.feign.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 配置注入
 *
 */
@Configuration
@ComponentScan("com.torvevio.nebula.rbac.feign")
public class RbacFeignConfig {
}
