package com.torvevio.nebula.event.sdk.service;

/**
 * 事件消费者：
 */
public interface EventConsumer {

  /**
   * 执行方法
   * @param eventDataDto   事件源数据
   * @param consumerChain 事件消费链
   */
  public void execute(NebulaEventDto eventDataDto, EventConsumerChain consumerChain);

  /**
   * 标记当前消费是否处于事务中，默认不做处理
   * @param transaction 是否为事务
   */
  public default void isTransaction(boolean transaction) {
  }


}
