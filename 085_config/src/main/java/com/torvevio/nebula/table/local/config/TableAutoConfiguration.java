package com.torvevio.nebula.table.local.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;

/**
 * Entities and JPA repositories are registered only from these two packages, while components are
 * scanned across all of com.torvevio.nebula.table.
 */
@Configuration
@EntityScan(basePackages = {
  "com.torvevio.nebula.table.local.entity"
})
@EnableJpaRepositories(basePackages = {
  "com.torvevio.nebula.table.local.repository"
})
@ComponentScan(basePackages = {
  "com.torvevio.nebula.table"
})
@Component(value="tableAutoConfiguration")
public class TableAutoConfiguration {

}
