package com.torvevio.nebula.event.sdk.service;

import com.torvevio.nebula.event.sdk.model.EventResponse;

/**
 * <p>
 * Description: 需要额外执行反馈的事件消费者
 * </p>
 */
public interface ResponseEventConsumer extends EventConsumer {

    /**
     * 当前消息的处理结果提供
     * @return 返回处理结果
     */
    EventResponse getEventResponse();
}
