package com.torvevio.nebula.event.sdk.model;

import lombok.Data;

/**
 * 事件组件的redis配置（event.redis.*）
 */
@Data
public class EventRedisProperties {

  /**
   * 事件提供者在redis中的key前缀
   */
  private String eventKeyPrefix;
}
