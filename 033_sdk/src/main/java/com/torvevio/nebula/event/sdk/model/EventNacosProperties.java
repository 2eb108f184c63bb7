package com.torvevio.nebula.event.sdk.model;

import lombok.Data;

/**
 * 事件组件的nacos配置（event.nacos.*）
 */
@Data
public class EventNacosProperties {

  /**
   * 本应用登记为事件提供者时使用的服务名
   */
  private String serviceName;

  /**
   * 事件调用协议
   */
  private String protocol = "http";

  /**
   * 读取nacos配置的超时时间（毫秒）
   */
  private long timeoutMs = 5000;
}
