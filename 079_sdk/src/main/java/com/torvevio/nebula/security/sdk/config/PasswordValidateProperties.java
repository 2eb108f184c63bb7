/*
 * Binds the security.password-validate configuration block into a Spring bean holding password
 * rule limits and the message shown when a password breaks them. Each minimum count defaults to 0,
 * which per the class comment turns that rule off, while tips and passwordStrength stay null
 * unless configured. The class only stores values; nothing here checks a password against them.
 */
package com.torvevio.nebula.security.sdk.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 密码规则的设定信息；各项最小数量为0时，该项规则不生效
 */
@Component
@ConfigurationProperties(prefix = "security.password-validate")
public class PasswordValidateProperties {

    /**
     * 密码不符合规则时的提示信息
     */
    private String tips;
    /**
     * 密码最小长度
     */
    private int passwordMinLength = 0;
    /**
     * 特殊字符（非数字字母）的最少个数
     */
    private int passwordMinSpecialChartLength = 0;
    /**
     * 数字的最少个数
     */
    private int passwordMinNumericLength = 0;
    /**
     * 字母的最少个数
     */
    private int passwordMinChartLength = 0;
    /**
     * 密码需要满足的正则表达式
     */
    private String passwordStrength;

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Spring Boot relaxed binding fills this from a key such as
     * security.password-validate.password-min-length; an unset key keeps the default of 0.
     */
    public int getPasswordMinLength() {
        return passwordMinLength;
    }

    public void setPasswordMinLength(int passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }

    public int getPasswordMinSpecialChartLength() {
        return passwordMinSpecialChartLength;
    }

    public void setPasswordMinSpecialChartLength(int passwordMinSpecialChartLength) {
        this.passwordMinSpecialChartLength = passwordMinSpecialChartLength;
    }

    public int getPasswordMinNumericLength() {
        return passwordMinNumericLength;
    }

    public void setPasswordMinNumericLength(int passwordMinNumericLength) {
        this.passwordMinNumericLength = passwordMinNumericLength;
    }

    public int getPasswordMinChartLength() {
        return passwordMinChartLength;
    }

    public void setPasswordMinChartLength(int passwordMinChartLength) {
        this.passwordMinChartLength = passwordMinChartLength;
    }

    /**
     * Returns the configured regex as a raw string, null when not configured; it is neither
     * compiled nor checked here, so an invalid pattern only shows up where it is used.
     */
    public String getPasswordStrength() {
        return passwordStrength;
    }

    public void setPasswordStrength(String passwordStrength) {
        this.passwordStrength = passwordStrength;
    }
}
