package com.torvevio.nebula.event.sdk.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 事件组件的配置
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Component
@ConfigurationProperties(prefix = "event")
public class EventProperties {

  /**
   * 应用内name
   */
  private String scheme;

  /**
   * 事件的有效时间间隔，默认为4
   */
  private Integer effectiveInterval = 4;

  /**
   * nacos配置
   */
  private EventNacosProperties nacos;

  /**
   * redis配置
   */
  private EventRedisProperties redis = new EventRedisProperties();

  /**
   * 当事务id重复的时候，是否视为已提交
   * 默认为true
   */
  private Boolean committedWhenTransactionIDCollides = true;
}
