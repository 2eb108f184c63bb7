package com.torvevio.platform.common.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "tenant")
public class SimpleTenantProperties {
  private String defaultTenantCode = "default";
  private String defaultAppCode = "default";
  private Boolean includeDefaultAppcode = false;

  public String getDefaultTenantCode() {
    return defaultTenantCode;
  }

  public void setDefaultTenantCode(String defaultTenantCode) {
    this.defaultTenantCode = defaultTenantCode;
  }

  public String getDefaultAppCode() {
    return defaultAppCode;
  }

  public void setDefaultAppCode(String defaultAppCode) {
    this.defaultAppCode = defaultAppCode;
  }

  public Boolean getIncludeDefaultAppcode() {
    return includeDefaultAppcode;
  }

  public void setIncludeDefaultAppcode(Boolean includeDefaultAppcode) {
    this.includeDefaultAppcode = includeDefaultAppcode;
  }
}
