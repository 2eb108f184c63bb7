/*
 * Contract for supplying the current tenant code and the default one.
 */
package com.torvevio.nebula.common.event;

/**
 * 获取租户code事件监听，获取默认租户code，可进行重写
 */
public interface RequestTenantCodeEventListener {

  String onRequestTenantCode();

  String onRequestDefaultTenantCode();
}
