package com.torvevio.nebula.security.sdk.loginform;

public interface LoginDetails {

    /**
     * 身份类型
     *
     * @return
     */
    Integer getType();

    /**
     * 事件渠道
     *
     * @return
     */
    Integer getAppType();

    /**
     * 账号
     *
     * @return
     */
    String getAccount();

    /**
     * 登录密码
     *
     * @return
     */
    String getPassword();

    /**
     * 用户名称
     *
     * @return
     */
    String getUsername();

    /**
     * 手机号
     *
     * @return
     */
    String getPhone();

    /**
     * 短信验证码
     *
     * @return
     */
    String getSmsVerificationCode();

    /**
     * openId
     *
     * @return
     */
    String getOpenId();

    /**
     * 小程序来源
     *
     * @return
     */
    String getMiniSource();
}
