package com.torvevio.nebula.event.sdk.service;

/**
 * <p>
 * Description: 事件消费链
 * </p>
 */
public interface EventConsumerChain {

    /**
     * 执行
     * @param eventDataDto 执行事件的参数
     */
    void execute(NebulaEventDto eventDataDto);
}
