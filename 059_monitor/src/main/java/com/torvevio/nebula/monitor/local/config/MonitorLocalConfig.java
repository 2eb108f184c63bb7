package com.torvevio.nebula.monitor.local.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.elasticsearch.repository.config.EnableElasticsearchRepositories;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * 接口监控模块的配置：注册其实体、JPA的repository和Elasticsearch的repository（日志和归档日志）
 */
@Configuration
@EntityScan(basePackages = "com.torvevio.nebula.monitor.local.entity")
@EnableJpaRepositories(basePackages = "com.torvevio.nebula.monitor.local.repository")
@EnableElasticsearchRepositories(basePackages = "com.torvevio.nebula.monitor.local.elasticsearch.modle.repository")
public class MonitorLocalConfig {

}
