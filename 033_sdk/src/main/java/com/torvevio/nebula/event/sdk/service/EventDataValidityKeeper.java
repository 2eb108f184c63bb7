package com.torvevio.nebula.event.sdk.service;

/**
 * 用于维护事件信息的正确性
 */
public interface EventDataValidityKeeper {

  /**
   * 开始对本系统所注册的所有事件容器的内容进行监控，一旦发现容器内的实现类方法与持久化数据不符时，删除数据库中
   * 不必要的事件数据，并保存需要新增的事件数据，保持数据库的正确性
   */
  void startSupervision();

}
