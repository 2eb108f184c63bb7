/*
 * Lists login decision kinds, each mapped to a distinct Integer code, 1 through 7 in declaration
 * order.
 */
package com.torvevio.nebula.security.sdk.login;

public enum DecisionTypes {
    /**
     * 账号、密码登陆
     */
    ACCOUNTANDPASSWORD(1),
    /**
     * 账号、密码、Code登陆
     */
    ACCOUNTANDPASSWORDANDCCODE(2),

    /**
     * 账号、Code登陆
     */
    ACCOUNTANDCODE(3),
    /**
     * 手机号、密码：登录
     */
    PHONEANDPASSWORD(4),

    /**
     * 手机号，短信登录
     */
    PHONEANDSMSCODE(5),

    /**
     * 手机号、Code：登录
     */
    PHONEANDCODE(6),
    /**
     * 其它登陆
     */
    OTHER(7);

    private Integer code;

    DecisionTypes(Integer code) {
        this.code = code;
    }

    /**
     * Returns the fixed code; for example, PHONEANDSMSCODE gives 5.
     */
    public Integer getCode() {
        return code;
    }
}
