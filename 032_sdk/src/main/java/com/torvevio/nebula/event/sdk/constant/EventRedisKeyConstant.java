/*
 * Holds a single constant key string, EVENT_INIT_LOCK.
 */
package com.torvevio.nebula.event.sdk.constant;

public class EventRedisKeyConstant {
    public static final String EVENT_INIT_LOCK = "event:init:lock";
}
