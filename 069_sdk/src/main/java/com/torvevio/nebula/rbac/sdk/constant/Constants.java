package com.torvevio.nebula.rbac.sdk.constant;

/**
 * 模块常量集
 *
 */
public class Constants {

    /**
     * 匿名用户
     */
    public static final String ANONYMOUS_USER = "anonymousUser";

    /**
     * 角色编码前缀
     */
    public static final String ROLE_CODE_PREFIX = "JS";
}
