package com.torvevio.nebula.event.stream.service;

/**
 * <p>
 * Description: 消息发送的服务接口
 * </p>
 */
public interface IMessageService {
    /**
     * Takes no arguments, so the implementation decides what gets sent and what the returned
     * String holds.
     */
    String send();
}
