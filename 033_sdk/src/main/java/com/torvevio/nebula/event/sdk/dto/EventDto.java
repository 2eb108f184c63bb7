package com.torvevio.nebula.event.sdk.dto;

import com.torvevio.nebula.event.sdk.service.NebulaEventDto;

import lombok.Data;

/**
 * <p>
 * Description: 事件消费者发往事件服务端（/v1/event/server）的请求内容
 * </p>
 */
@Data
public class EventDto {

  /**
   * 事件接口的全类名
   */
  private String name;

  /**
   * 要执行的事件方法名
   */
  private String methodName;

  /**
   * 事件参数的类型
   */
  private Class<? extends NebulaEventDto> dtoClass;

  /**
   * 事件参数的json内容
   */
  private String jsonData;

  /**
   * 是否为事务事件
   */
  private Boolean isTransaction;

  /**
   * 是否为事务事件的结束（提交或回滚）调用
   */
  private Boolean isEndTransaction;
}
