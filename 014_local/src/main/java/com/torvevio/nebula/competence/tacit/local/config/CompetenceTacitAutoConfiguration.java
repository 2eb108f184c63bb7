/*
 * Spring configuration that registers JPA entities from the local entity package and repositories
 * from the local repository package, and scans for components under the whole tacit package.
 */
package com.torvevio.nebula.competence.tacit.local.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;

/**
 * The class has no members and works only through its annotations; as a named component it can be
 * looked up as competenceTacitAutoConfiguration.
 */
@Configuration
@EntityScan(basePackages = {"com.torvevio.nebula.competence.tacit.local.entity"})
@EnableJpaRepositories(basePackages = {"com.torvevio.nebula.competence.tacit.local.repository"})
@ComponentScan(basePackages = { "com.torvevio.nebula.competence.tacit" })
@Component(value = "competenceTacitAutoConfiguration")
public class CompetenceTacitAutoConfiguration {

}
