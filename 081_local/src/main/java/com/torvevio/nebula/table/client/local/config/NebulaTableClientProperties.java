/*
 * Holds the client's settings as a Spring bean: the application name comes from
 * spring.application.name, and the packages to scan come from table.scanPackageName. When
 * scanPackageName is unset it falls back to the single entry com.biz, and a comma-separated value
 * gives several entries.
 */
package com.torvevio.nebula.table.client.local.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * @Description: 页面引擎客户端配置文件
 */
@Component
@ConfigurationProperties(prefix = "table")
public class NebulaTableClientProperties {


    /**
     * 当前应用名
     */
    @Value(value = "${spring.application.name}")
    private String applicationName;

    /**
     * 需要扫描到的包的地址
     */
    @Value(value = "${table.scanPackageName:com.biz}")
    private String[] scanPackageName;


    public String[] getScanPackageName() {
        return scanPackageName;
    }

    public void setScanPackageName(String[] scanPackageName) {
        this.scanPackageName = scanPackageName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }
}
