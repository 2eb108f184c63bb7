package com.torvevio.nebula.europa.database.simple.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;

/**
 * 示例的数据库视图container以拦截容器
 *
 */
@Configuration
@EntityScan(basePackages = {"com.torvevio.nebula.europa.database.simple.entity"})
@EnableJpaRepositories(basePackages = {"com.torvevio.nebula.europa.database.simple.repository"})
@ComponentScan(basePackages = {"com.torvevio.nebula.europa.database.simple"})
@Component("europaDatabaseViewSimpleConfiguration")
public class EuropaDatabaseViewSimpleConfiguration {

}
