package com.torvevio.nebula.europa.database.enclosure.local.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;

/**
 * maven jar 自动化装配结构
 * <pre>
 *     europa-database-enclosure-local
 * </pre>
 */
@Configuration
// 扫描实体类数据包
@EntityScan(basePackages = "com.torvevio.nebula.europa.database.local.entity")
// 扫描数据操作类包
@EnableJpaRepositories(basePackages = "com.torvevio.nebula.europa.database.local.repository")
@ComponentScan(basePackages = "com.torvevio.nebula.europa.database")
@Component("europaDatabaseEnclosureAutoConfiguration")
public class EuropaDatabaseEnclosureAutoConfiguration {

}
