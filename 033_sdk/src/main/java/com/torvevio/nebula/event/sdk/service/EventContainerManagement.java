/*
 * Declares how event providers are registered, removed and looked up from a container that maps
 * string keys to sets of NebulaEvent implementations, and shares one Jackson type token for
 * reading provider lists.
 */
package com.torvevio.nebula.event.sdk.service;

import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用于关于各个事件容器的方法
 */
public interface EventContainerManagement {

  /**
   * The anonymous subclass keeps the full List<EventProvider> type at runtime; with only
   * List.class, Jackson would read elements as maps rather than EventProvider objects.
   */
  TypeReference<List<EventProvider>> TYPE = new TypeReference<List<EventProvider>>() {
  };

  /**
   * 用于删除多余的event method，只针对有class类实现类的event
   *
   * @param container 本系统所注册的事件类容器
   */
  public void removeEventProvider(Map<String, Set<NebulaEvent>> container);

  /**
   * 用于注册本系统所能提供的事件数据
   *
   * @param container 本系统所注册的事件类容器
   */
  public void putEventProvider(Map<String, Set<NebulaEvent>> container);

  /**
   * 取得本系统所能提供的事件数据列表
   *
   * @param eventInterface 具体事件接口
   * @return 事件数据提供者的描述对象的列表
   */
  public List<EventProvider> getEventProvider(Class<? extends NebulaEvent> eventInterface);
}
