/*
 * Immutable holder that pairs a value with an absolute expiry time in epoch milliseconds. Callers
 * check isExpired before they use getData.
 */
package com.torvevio.nebula.monitor.rest.utils;

/**
 * 带过期时间的缓存数据
 *
 * @param <T> 缓存数据的类型
 */
public class MonitorCacheData<T> {

    private final T data;

    /**
     * 过期的时间点（毫秒时间戳）
     */
    private final long expireAt;

    public MonitorCacheData(T data, long expireAt) {
        this.data = data;
        this.expireAt = expireAt;
    }

    /**
     * @return 当前时间已到达或超过过期时间点时为true
     */
    public boolean isExpired() {
        // The check is inclusive, so expireAt set to the current time is already expired.
        return System.currentTimeMillis() >= expireAt;
    }

    public T getData() {
        return data;
    }
}
