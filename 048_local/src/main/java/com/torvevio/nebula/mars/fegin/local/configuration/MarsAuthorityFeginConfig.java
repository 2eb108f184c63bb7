package com.torvevio.nebula.mars.fegin.local.configuration;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * 数据权限Fegin调用的配置类
 */
@Configuration
@EnableFeignClients(basePackages="com.torvevio.nebula.mars.*")
@ComponentScan(basePackages = {
		"com.torvevio.nebula.mars.fegin"})
@Component(value = "_marsAuthorityFeginConfig")
public class MarsAuthorityFeginConfig {

}
