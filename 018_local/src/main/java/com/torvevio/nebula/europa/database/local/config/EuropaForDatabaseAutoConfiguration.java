/*
 * Registers a Spring configuration bean that points JPA entity scanning at the local entity
 * package, repository creation at the local repository package, and component scanning at the
 * whole database package tree.
 */
package com.torvevio.nebula.europa.database.local.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;

@Configuration
@EntityScan(basePackages = { "com.torvevio.nebula.europa.database.local.entity" })
@EnableJpaRepositories(basePackages = { "com.torvevio.nebula.europa.database.local.repository" })
@ComponentScan(basePackages = { "com.torvevio.nebula.europa.database" })
@Component("EuropaForDatabaseAutoConfiguration")
public class EuropaForDatabaseAutoConfiguration {

}
