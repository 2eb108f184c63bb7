/*
 * Holds the monitoring settings that Spring binds from configuration keys under the "monitor"
 * prefix, plus the application name injected from spring.application.name.
 */
package com.torvevio.nebula.monitor.local.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 监控配置类
 *
 */
@Component
@ConfigurationProperties(prefix = "monitor")
public class MonitorProperties {
    
    @Value("${spring.application.name}")
    private String applicationName;

    /**
     * 是否启用接口认证机制
     */
    private Boolean enableAuthInterface = Boolean.FALSE;

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public Boolean getEnableAuthInterface() {
        return enableAuthInterface;
    }

    public void setEnableAuthInterface(Boolean enableAuthInterface) {
        this.enableAuthInterface = enableAuthInterface;
    }
}
