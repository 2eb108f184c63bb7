package com.torvevio.nebula.common.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "tenant")
public class SimpleTenantProperties {
  private String defaultTenantCode = "default";
  private String defaultAppCode = "default";
  private Boolean includeDefaultAppcode = false;
  /**
   * The request header that carries the tenant (Base64 of the tenant code or of the gateway's JSON).
   */
  private String headAppKey = "tenant";
  /**
   * Whether a request that names no tenant runs under the default tenant code.
   */
  private Boolean useDefaultTenantCode = true;

  public String getHeadAppKey() {
    return headAppKey;
  }

  public void setHeadAppKey(String headAppKey) {
    this.headAppKey = headAppKey;
  }

  public Boolean getUseDefaultTenantCode() {
    return useDefaultTenantCode;
  }

  public void setUseDefaultTenantCode(Boolean useDefaultTenantCode) {
    this.useDefaultTenantCode = useDefaultTenantCode;
  }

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
