/*
 * Holds shared constants: a refresh time of 300000, from 5 * 60 * 1000, and a lock key format
 * template.
 */
package com.torvevio.nebula.security.sdk.constant;

/**
 * 静态常量
 *
 */
public class Constants {

    private Constants() {
        throw new IllegalStateException("静态变量类不能实例化！");
    }

    /**
     * jwt默认刷新时间
     */
    public static final Integer DEFAULT_JWT_REFRESH_TIME = 5 * 60 * 1000;

    /**
     * 登录账号锁定Key
     */
    public static final String LOGIN_ACCOUNT_LOCK = "lock:login:account:%s";
}
