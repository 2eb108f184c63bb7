package com.torvevio.nebula.event.sdk.service;

import com.torvevio.nebula.event.sdk.model.EventResponse;

/**
 * 事件消费
 *
 */
public interface NebulaResponseEventConsumer extends NebulaNetEventConsumer {

    /**
     * 获取eventResponse
     */
    EventResponse getEventResponse();
}
