package com.torvevio.nebula.europa.database.enclosure.local.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * maven jar 自动化装配结构
 * <pre>
 *     europa-database-enclosure-local
 * </pre>
 */
@Configuration
@ComponentScan(basePackages = "com.torvevio.nebula.europa.database")
@Component("europaDatabaseEnclosureAutoConfiguration")
public class EuropaDatabaseEnclosureAutoConfiguration {

}
