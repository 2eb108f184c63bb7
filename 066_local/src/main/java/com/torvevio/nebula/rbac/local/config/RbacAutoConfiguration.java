package com.torvevio.nebula.rbac.local.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * 角色模块的实体与数据层扫描（其他模块声明了自己的扫描范围，默认扫描因此不再生效）
 */
@Configuration
@EntityScan(basePackages = "com.torvevio.nebula.rbac.local.entity")
@EnableJpaRepositories(basePackages = "com.torvevio.nebula.rbac.local.repository")
public class RbacAutoConfiguration {
}
