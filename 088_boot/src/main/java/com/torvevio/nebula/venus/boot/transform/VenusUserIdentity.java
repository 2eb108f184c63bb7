/*
 * Holds an account, a tenant code and role codes that only the constructor sets. It reports the
 * fixed identity type "venus" and login type 1 for every instance.
 */
package com.torvevio.nebula.venus.boot.transform;

import com.torvevio.nebula.security.sdk.login.UserIdentity;

/**
 * 用户身份信息类
 */
public class VenusUserIdentity implements UserIdentity{

    private static final long serialVersionUID = 4907374769535321634L;

    /**
     * 用户账号
     */
    private String account;

    /**
     * 租户代码
     */
    private String tenantCode;

    /**
     * 角色代码
     */
    private String[] roleCodes;

    public VenusUserIdentity(String account, String tenantCode, String[] roleCodes) {
        this.account = account;
        this.tenantCode = tenantCode;
        // The array reference is stored as given, so a caller that later changes its elements also
        // changes this identity's roles.
        this.roleCodes = roleCodes;
    }

    @Override
    public String getIdentityType() {
        return "venus";
    }

    @Override
    public Integer getLoginType() {
        return 1;
    }

    /**
     * A static accessor that only returns the serialization version constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getAccount() {
        return account;
    }

    /**
     * 固定用户没有单独的用户名称，使用账号
     */
    @Override
    public String getRealName() {
        return account;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public String[] getRoleCodes() {
        return roleCodes;
    }
}
