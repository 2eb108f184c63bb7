package com.torvevio.nebula.mars.local.configuration;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;

//表示这个类是spring的配置类
@Configuration
//注册所有的实体类
@EntityScan(basePackages = "com.torvevio.nebula.mars.local.entity")
//注册所有的jpa的repository
@EnableJpaRepositories(basePackages = "com.torvevio.nebula.mars.local.repository")
@ComponentScan(basePackages = {"com.torvevio.nebula.mars"})
@Component("_marsAuthorityConfig")
public class MarsAuthorityConfig {

}
