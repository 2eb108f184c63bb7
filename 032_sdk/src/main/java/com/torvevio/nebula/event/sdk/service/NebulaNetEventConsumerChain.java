package com.torvevio.nebula.event.sdk.service;

/**
 * 事件链
 *
 */
public interface NebulaNetEventConsumerChain {

    /**
     * 执行方法
     */
    void execute(NebulaEventDto eventDto);
}
