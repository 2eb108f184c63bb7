/*
 * Holds a Redis key template with one %s placeholder; the constructor throws, so the class cannot
 * be instantiated.
 */
package com.torvevio.nebula.rbac.sdk.constant;

/**
 * Redis的key汇总
 *
 */
public class RedisKeyConstants {

    /**
     * roleCode角色索引
     */
    public final static String ROLE_CODE_INDEX = "role:code:index:%s";

    /**
     * 静态资源类不能实例化
     */
    private RedisKeyConstants() {
        throw new IllegalStateException("静态资源类不能实例化");
    }
}
