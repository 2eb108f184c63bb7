package com.torvevio.nebula.competence.feign.config;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Feign Configuration.
 *
 */
@Configuration
@EnableFeignClients(basePackages = "com.torvevio.nebula.competence.feign")
@ComponentScan(basePackages = {
    "com.torvevio.nebula.competence.feign"
})
public class CompetenceFeignConfig {
}
