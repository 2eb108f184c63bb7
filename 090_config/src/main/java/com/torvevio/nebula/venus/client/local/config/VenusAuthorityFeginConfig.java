/*
 * Spring configuration that turns on Feign client registration and component scanning under the
 * venus client packages, and defines no beans of its own.
 */
package com.torvevio.nebula.venus.client.local.config;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * The bean is registered under the name _venusAuthorityFeginConfig rather than the default name
 * derived from the class name.
 */
@Configuration
@EnableFeignClients(basePackages = { "com.torvevio.nebula.venus.client.*" })
@ComponentScan(basePackages = { "com.torvevio.nebula.venus.client" })
@Component("_venusAuthorityFeginConfig")
public class VenusAuthorityFeginConfig {

}
