/*
 * Binds the settings under the "monitor" prefix, plus the application name, into one bean that the
 * interface filter and role service read. Both switches default to false, so the interface check
 * stays off unless it is configured.
 */
package com.torvevio.nebula.monitor.local.config;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "monitor")
@Data
@EqualsAndHashCode
@ToString
public class MonitorProperties {

    @Value("${spring.application.name}")
    private String applicationName;

    @ApiModelProperty("开启接口权限认证")
    private Boolean enableAuthInterface = false;

    @ApiModelProperty("是否自动授权")
    private Boolean autoAuthorization = false;
}
