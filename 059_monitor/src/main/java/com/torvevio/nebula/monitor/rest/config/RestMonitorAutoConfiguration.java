package com.torvevio.nebula.monitor.rest.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 基于REST相关服务的自动配置类
 *
 */
@Configuration
@EnableCaching
@ComponentScan(basePackages = {
        "com.torvevio.nebula.monitor.rest"
})
public class RestMonitorAutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(RestMonitorAutoConfiguration.class);

    // The value in the property placeholder replaces the field initializer when the bean is
    // injected, so the two defaults need to be changed together.
    @Value("${monitor.http.connect-timeout:60000}")
    public Long REST_CONNECT_TIMEOUT = 60000L;

    @Value("${monitor.http.read-timeout:60000}")
    public Long REST_READ_TIMEOUT = 60000L;

    @Value("${monitor.http.write-timeout:60000}")
    public Long REST_WRITE_TIMEOUT = 60000L;

    // This is an int, while the other settings are Long.
    @Value("${monitor.http.max-idle-connection:5}")
    public int REST_MAX_IDLE_CONNECTIONS = 5;

    @Value("${monitor.http.keep-alive-duration:5}")
    public Long REST_KEEP_ALIVE_DURATION = 5L;
}
