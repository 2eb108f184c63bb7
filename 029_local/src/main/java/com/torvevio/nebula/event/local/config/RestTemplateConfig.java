/*
 * Registers two RestTemplate beans for the event module: one marked @LoadBalanced, and one plain.
 * Each is created only when no bean of that name already exists, so an application can supply its
 * own. The class also scans the event package for components.
 */
package com.torvevio.nebula.event.local.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * 远程调用底层工具对象
 *
 */

@Configuration
@ComponentScan(basePackages = "com.torvevio.nebula.event")
public class RestTemplateConfig {

    @LoadBalanced
    @Bean("nebulaEventRestTemplate")
    @ConditionalOnMissingBean(name = "nebulaEventRestTemplate")
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    /**
     * A template without load balancing, for calls addressed to a host and port directly.
     */
    @Bean("eventNoLoadBalancedRest")
    @ConditionalOnMissingBean(name = "eventNoLoadBalancedRest")
    public RestTemplate noLoadBalancedRestTemplate() {
        return new RestTemplate();
    }

}
