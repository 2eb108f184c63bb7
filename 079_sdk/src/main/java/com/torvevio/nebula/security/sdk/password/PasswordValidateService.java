package com.torvevio.nebula.security.sdk.password;

/**
 * 密码校验
 */
public interface PasswordValidateService {
    /**
     * 校验
     *
     * @param password
     */
    void validate(String password);
}
