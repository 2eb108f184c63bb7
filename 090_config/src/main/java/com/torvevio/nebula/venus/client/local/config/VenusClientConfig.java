/*
 * Spring configuration with an empty body that enables Feign client interfaces across the venus
 * client packages and component scanning of the local subpackage.
 */
package com.torvevio.nebula.venus.client.local.config;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * The bean is registered under an explicit name instead of the default derived from the class
 * name.
 */
@Configuration
@EnableFeignClients(basePackages = {"com.torvevio.nebula.venus.client.*"})
@ComponentScan(basePackages = {"com.torvevio.nebula.venus.client.local"})
@Component(value = "_venusClientConfig")
public class VenusClientConfig {
}
