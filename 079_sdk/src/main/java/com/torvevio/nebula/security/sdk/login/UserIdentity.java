package com.torvevio.nebula.security.sdk.login;

import java.io.Serializable;

/**
 * 登陆用户身份信息
 */
public interface UserIdentity extends Serializable {

    /**
     * 身份标识
     *
     * @return
     */
    String getIdentityType();

    /**
     * 登陆类型
     * @return
     */
    Integer getLoginType();

    /**
     * 租户编码
     *
     * @return
     */
    String getTenantCode();

    /**
     * 得到账户名称
     *
     * @return
     */
    String getAccount();

    /**
     * 得到用户名称
     *
     * @return
     */
    String getRealName();

    /**
     * 得到roleCodes
     *
     * @return
     */
    String[] getRoleCodes();

}
