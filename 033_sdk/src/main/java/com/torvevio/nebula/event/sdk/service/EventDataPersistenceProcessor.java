package com.torvevio.nebula.event.sdk.service;

import com.torvevio.nebula.event.sdk.model.EventProvider;

import java.util.List;

/**
 * 该接口用于调用数据服务，进行事件提供者的增删查
 */
public interface EventDataPersistenceProcessor {

  /**
   * 用于对数据服务进行事件提供者数据的保存
   *
   * @param applicationSchema 应用标识
   * @param methodUniqueName  方法唯一名称
   * @param eventProviderList 事件提供者的列表
   */
  void saveEventProvider(String applicationSchema, String methodUniqueName, List<EventProvider> eventProviderList);

  /**
   * 删除已被取消注册的事件提供者数据，例如某个应用原先关注了某个事件，但配置文件或者nacos里的配置变了，不再关注，那么需要将
   * 之前保存的事件提供者删除
   *
   * @param applicationSchema 应用标识
   * @param eventClassName    事件数据的类名字符串
   * @param eventProviderList 实际可被执行方法的描述对象列表，里面的对象只有 methodUniqueName 需要
   *                          实际生成，其余字段均设为null
   */
  void removeOneself(String applicationSchema, String eventClassName, List<EventProvider> eventProviderList);

  /**
   * 用于对事件的提供者列表进行查询
   *
   * @param methodUniqueName    方法唯一名称，用于事件唯一确认
   * @param eventClassName      事件数据的类名字符串
   * @return 与事件数据相吻合的事件提供者列表
   */
  List<EventProvider> findByDataId(String methodUniqueName, String eventClassName);
}
