package com.torvevio.nebula.europa.database.register.local.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;

/**
 * @description 基于数据库注册模式下的europa-database的自动装配类
 */
@Configuration
@EntityScan(basePackages = { "com.torvevio.nebula.europa.database.local.entity" })
@EnableJpaRepositories(basePackages = { "com.torvevio.nebula.europa.database.local.repository" })
@ComponentScan(basePackages = { "com.torvevio.nebula.europa.database" })
@Component("europaDatabaseRegisterAutoConfiguration")
public class EuropaDatabaseRegisterAutoConfiguration {}
