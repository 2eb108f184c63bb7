/*
 * Answers both app-code queries with the configured tenant.default-app-code and ignores whatever
 * the request context holds.
 */
package com.torvevio.nebula.common.event;

import com.torvevio.nebula.common.configuration.SimpleTenantProperties;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 获取app code默认事件监听，获取默认app code，可进行重写
 */
public class DefaultRequestAppCodeEventListener implements RequestAppCodeEventListener {

  @Autowired
  private SimpleTenantProperties simpleTenantProperties;

  /**
   * Unlike the tenant listener, this never reads TenantContextHolder, so it returns "default"
   * unless the property is set.
   */
  @Override
  public String onRequestAppCode() {
    return simpleTenantProperties.getDefaultAppCode();
  }

  /**
   * 获取默认的appCode
   */
  @Override
  public String onRequestDefaultAppCode() {
    return simpleTenantProperties.getDefaultAppCode();
  }
}
