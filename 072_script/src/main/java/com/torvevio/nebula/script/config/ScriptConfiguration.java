package com.torvevio.nebula.script.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * 脚本数据配置
 *
 */
@Configuration
@EntityScan(basePackages = "com.torvevio.nebula.script.entity")
@EnableJpaRepositories(basePackages = "com.torvevio.nebula.script.repository")
@ComponentScan(basePackages = "com.torvevio.nebula.script")
public class ScriptConfiguration {
}
