/*
 * Holds shared string constants as public static final fields.
 */
package com.torvevio.nebula.security.sdk.constant;

public class UserConstant {
    /**
     * Compile-time constant, so callers inline this value at compile time.
     */
    public static final String USER_CODE = "YH";
    // 加密的密钥
    public static final String ENCRYPT_KEY = "PLACEHOLDER_KEY1";
}
