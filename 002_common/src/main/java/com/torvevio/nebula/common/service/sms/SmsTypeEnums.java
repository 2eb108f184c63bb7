/*
 * Maps SMS business codes to constants; valueOfCode matches the code case-sensitively and returns
 * OTHER for any unknown or null code, so it never returns null.
 */
package com.torvevio.nebula.common.service.sms;

/**
 * 短信业务类型，code与验证码的子系统名称一致
 */
public enum SmsTypeEnums {
    /** 登录 */
    LOGIN("login"),
    /** 其它业务 */
    OTHER("other");

    private final String code;

    SmsTypeEnums(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static SmsTypeEnums valueOfCode(String code) {
        for (SmsTypeEnums item : values()) {
            if (item.code.equals(code)) {
                return item;
            }
        }
        return OTHER;
    }
}
