/*
 * Builds the Nacos ConfigService client from the Nacos discovery settings, so that configuration
 * access uses the same server, namespace and credentials as service discovery. The configuration
 * is active only when the event.scheme property is nacos.
 */
package com.torvevio.nebula.event.local.config;

import com.alibaba.cloud.nacos.NacosDiscoveryProperties;
import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.exception.NacosException;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 基于 Nacos 服务发现配置创建 ConfigService
 */
// the network registry lives in nacos: only under event.scheme=nacos
@ConditionalOnProperty(name = "event.scheme", havingValue = "nacos")
@Configuration
public class NacosConfig {

    /**
     * Optional injection, so the context still starts when no discovery properties bean exists.
     * getConfigService reads this field without a null check.
     */
    @Autowired(required = false)
    private NacosDiscoveryProperties nacosDiscoveryProperties;

    /**
     * Registered only when no other ConfigService bean is defined, so an application can supply
     * its own client instead.
     */
    @Bean
    @ConditionalOnMissingBean
    public ConfigService getConfigService() throws NacosException {
        final Properties properties = new Properties();
        // The server address is always copied. Each later key is copied only when it is non-blank,
        // so empty settings leave the Nacos client's own defaults in place rather than sending
        // empty strings.
        properties.put("serverAddr", nacosDiscoveryProperties.getServerAddr());
        if (StringUtils.isNotBlank(nacosDiscoveryProperties.getNamespace())) {
            properties.put("namespace", nacosDiscoveryProperties.getNamespace());
        }
        if (StringUtils.isNotBlank(nacosDiscoveryProperties.getUsername())) {
            properties.put("username", nacosDiscoveryProperties.getUsername());
        }
        if (StringUtils.isNotBlank(nacosDiscoveryProperties.getPassword())) {
            properties.put("password", nacosDiscoveryProperties.getPassword());
        }
        if (StringUtils.isNotBlank(nacosDiscoveryProperties.getGroup())) {
            properties.put("group", nacosDiscoveryProperties.getGroup());
        }
        if (StringUtils.isNotBlank(nacosDiscoveryProperties.getClusterName())) {
            properties.put("clusterName", nacosDiscoveryProperties.getClusterName());
        }
        if (StringUtils.isNotBlank(nacosDiscoveryProperties.getAccessKey())) {
            properties.put("accessKey", nacosDiscoveryProperties.getAccessKey());
        }
        if (StringUtils.isNotBlank(nacosDiscoveryProperties.getSecretKey())) {
            properties.put("secretKey", nacosDiscoveryProperties.getSecretKey());
        }
        // Throws NacosException if the client cannot be built, and that failure stops this bean
        // from being created.
        return NacosFactory.createConfigService(properties);
    }
}
