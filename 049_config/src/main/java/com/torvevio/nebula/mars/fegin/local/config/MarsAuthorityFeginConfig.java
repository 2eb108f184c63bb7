package com.torvevio.nebula.mars.fegin.local.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * 鉴权服务，Local模式
 *
 */
@Configuration
@EnableFeignClients(basePackages={"com.torvevio.nebula.mars.*"})
@EntityScan(basePackages = "com.torvevio.nebula.mars.local.entity")
@EnableJpaRepositories(basePackages = "com.torvevio.nebula.mars.local.repository")
@ComponentScan(basePackages={"com.torvevio.nebula.mars"})
public class MarsAuthorityFeginConfig {
}
