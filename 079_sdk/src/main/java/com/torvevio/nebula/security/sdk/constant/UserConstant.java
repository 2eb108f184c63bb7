/*
 * Holds public static string constants for user-related code and declares no instance state.
 */
package com.torvevio.nebula.security.sdk.constant;

/**
 * User静态常量
 *
 */
public class UserConstant {

    public static final String USER_CODE = "YH";

    //加密解密密钥
    public static final String ENCRYPT_KEY = "1234123412ABCDEF";

}
