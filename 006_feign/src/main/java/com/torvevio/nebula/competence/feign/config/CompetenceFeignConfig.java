package com.torvevio.nebula.competence.feign.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Feign Configuration.
 *
 */
@Configuration
@ComponentScan(basePackages = {
    "com.torvevio.nebula.competence.feign"
})
public class CompetenceFeignConfig {
}
