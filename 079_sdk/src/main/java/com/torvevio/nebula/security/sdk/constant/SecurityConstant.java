/*
 * Holds the shared security constants: the header name for the JWT, a lock key template, and a
 * default refresh interval.
 */
package com.torvevio.nebula.security.sdk.constant;

/**
 * 权限、认证相关常量
 */
public class SecurityConstant {
    //JWT在请求头中的 name
    public static final String JWT_HEADER = "jwt";

    /**
     * 账号锁定的key
     */
    public static final String LOGIN_ACCOUNT_LOCK = "lock:login:account:%s";

    /**
     * 4 × 60 × 60 × 1000 = 14,400,000, which is four hours in milliseconds.
     */
    public static final Integer DEFAULT_JWT_REFRESH_TIME = 4 * 60 * 60 * 1000;
    /**
     * The private constructor throws, so the class cannot be instantiated, even by reflection.
     */
    private SecurityConstant() {
        throw new IllegalStateException("静态变量类不能实例化！");
    }
}
