package com.torvevio.nebula.event.sdk.service;

import com.torvevio.nebula.event.sdk.model.EventProvider;

import java.util.List;
import java.util.function.UnaryOperator;

/**
 * 用于安排与在订阅实现类时注册应用的各个事件执行的先后顺序
 */
public interface EventArrangement {

  /**
   * 用于安排并修改事件提供者列表
   *
   * @param providerList 事件提供者列表
   * @return 执行事件消费者的链表
   */
  List<EventConsumer> arrangeEvent(List<EventProvider> providerList);

  /**
   * 用于安排并修改事件提供者列表
   *
   * @param providerList  事件提供者列表
   * @param consumerClass 消费类的类类型
   * @return 执行事件消费者的链表
   */
  List<EventConsumer> arrangeEvent(List<EventProvider> providerList, Class<? extends EventConsumer> consumerClass);

  /**
   * 用于安排并修改事件提供者列表
   *
   * @param providerList 事件提供者列表
   * @param rule         事件提供者列表修改规则
   * @return 执行事件消费者的链表
   */
  List<EventConsumer> arrangeEvent(List<EventProvider> providerList, UnaryOperator<List<EventProvider>> rule);

  /**
   * 用于安排并修改事件提供者列表
   *
   * @param providerList  事件提供者列表
   * @param rule          事件提供者列表修改规则
   * @param consumerClass 消费类的类类型
   * @return 执行事件消费者的链表
   */
  List<EventConsumer> arrangeEvent(List<EventProvider> providerList, UnaryOperator<List<EventProvider>> rule, Class<? extends EventConsumer> consumerClass);
}
