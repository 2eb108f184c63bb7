package com.torvevio.nebula.europa.database.register.local.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * @description 基于数据库注册模式下的europa-database的自动装配类
 */
@Configuration
@ComponentScan(basePackages = { "com.torvevio.nebula.europa.database" })
@Component("europaDatabaseRegisterAutoConfiguration")
public class EuropaDatabaseRegisterAutoConfiguration {}
