/*
 * Spring configuration that registers this module's JPA entities and repositories and scans the
 * wider europa package for components, which picks up the controllers below.
 */
package com.torvevio.nebula.europa.local.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;

/**
 * The entity and repository packages are fixed strings, so moving those classes means editing
 * these annotations.
 */
@Configuration
@EntityScan(basePackages = "com.torvevio.nebula.europa.local.entity")
@EnableJpaRepositories(basePackages = "com.torvevio.nebula.europa.local.repository")
@ComponentScan(basePackages = "com.torvevio.nebula.europa")
@Component("europaAutoConfiguration")
public class EuropaAutoConfiguration {

}
