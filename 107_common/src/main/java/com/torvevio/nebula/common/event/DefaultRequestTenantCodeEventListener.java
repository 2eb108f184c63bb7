/*
 * Resolves the tenant code of the current request from TenantContextHolder and falls back to the
 * configured default tenant code.
 */
package com.torvevio.nebula.common.event;

import com.torvevio.nebula.common.configuration.SimpleTenantProperties;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;

import org.apache.commons.lang3.StringUtils;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 获取租户code默认事件监听，获取默认租户code，可进行重写
 */
public class DefaultRequestTenantCodeEventListener implements RequestTenantCodeEventListener {

  @Autowired
  private SimpleTenantProperties simpleTenantProperties;

  @Override
  public String onRequestTenantCode() {
    String tenantCode = TenantContextHolder.getTenant();
    // A null, empty or whitespace-only value falls back: with nothing in the holder the result is
    // tenant.default-tenant-code, which is "default" unless configured, while a holder value "t1"
    // is returned as is.
    return StringUtils.isBlank(tenantCode) ? simpleTenantProperties.getDefaultTenantCode() : tenantCode;
  }

  /**
   * 获取默认租户code
   */
  @Override
  public String onRequestDefaultTenantCode() {
    return simpleTenantProperties.getDefaultTenantCode();
  }
}
