/*
 * Spring configuration that turns on Feign clients matched by the com.torvevio.nebula.venus.*
 * pattern and component-scans com.torvevio.nebula.venus, which also picks up the @Component
 * fallback factories; the bean is named _venusAuthorityFeginConfig.
 */
package com.torvevio.nebula.venus.fegin.local.configuration;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Configuration
@EnableFeignClients(basePackages = {
    "com.torvevio.nebula.venus.*"
})
@ComponentScan(basePackages = "com.torvevio.nebula.venus")
@Component(value = "_venusAuthorityFeginConfig")
public class VenusAuthorityFeginConfig {

}
