/*
 * Spring configuration for the icon module: it registers JPA entities and repositories from their
 * local packages and component-scans the whole icon package tree, so its controllers and services
 * become beans.
 */
package com.torvevio.nebula.icon.local.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@Configuration
@EntityScan(basePackages = { "com.torvevio.nebula.icon.local.entity" })
@EnableJpaRepositories(basePackages = { "com.torvevio.nebula.icon.local.repository" })
@ComponentScan(basePackages = {"com.torvevio.nebula.icon"})
public class IconAutoConfiguration {

}
