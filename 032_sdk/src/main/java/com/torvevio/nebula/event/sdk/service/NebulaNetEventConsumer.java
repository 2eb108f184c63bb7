package com.torvevio.nebula.event.sdk.service;

/**
 * 事件消费
 *
 */
public interface NebulaNetEventConsumer {

    /**
     * 消费消息
     */
    void execute(NebulaEventDto eventDto, NebulaNetEventConsumerChain chain);
}
