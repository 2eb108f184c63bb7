package com.torvevio.nebula.mars.fegin.plus.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * @className: MarsAuthorityFeginConfig
 * @description: 权限模块FeignClient配置
 */
@Configuration
//启用 FeignClient
@EnableFeignClients(basePackages = "com.torvevio.nebula.mars.*")
//实体扫描
@EntityScan(basePackages = "com.torvevio.nebula.mars.local.entity")
//仓储扫描
@EnableJpaRepositories(basePackages = "com.torvevio.nebula.mars.local.repository")
@ComponentScan(basePackages = {"com.torvevio.nebula.mars"})
public class MarsAuthorityFeginConfig {

}
