package com.torvevio.nebula.event.sdk.service;

/**
 * 事件标头接口
 *
 */
public interface NebulaEvent {
}
