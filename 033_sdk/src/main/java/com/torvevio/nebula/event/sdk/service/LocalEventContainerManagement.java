package com.torvevio.nebula.event.sdk.service;

import java.util.Map;
import java.util.Set;

/**
 * 用于关于各个事件容器的方法
 */
public interface LocalEventContainerManagement {


  /**
   * 根据className获取事件的实现类
   *
   * @param implClassName 事件的实现类的类名
   * @return 事件实现类的set集合
   */
  Set<NebulaEvent> getEventImplByClassName(String implClassName);


  /**
   * 收集于某个事件相关的实现类们
   */
  void putEventImplByClassName();


  /**
   * 取得事件容器中注册的各个事件的实现类
   *
   * @return 事件容器
   */
  Map<String, Set<NebulaEvent>> getEventContainer();


}
