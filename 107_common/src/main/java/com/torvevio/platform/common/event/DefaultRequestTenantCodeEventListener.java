package com.torvevio.platform.common.event;

import com.torvevio.platform.common.configuration.SimpleTenantProperties;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 获取租户code默认事件监听，获取默认租户code，可进行重写
 */
public class DefaultRequestTenantCodeEventListener implements RequestTenantCodeEventListener {

  @Autowired
  private SimpleTenantProperties simpleTenantProperties;

  @Override
  public String onRequestTenantCode() {
    return simpleTenantProperties.getDefaultTenantCode();
  }

  /**
   * 获取默认租户code
   */
  @Override
  public String onRequestDefaultTenantCode() {
    return simpleTenantProperties.getDefaultTenantCode();
  }
}
