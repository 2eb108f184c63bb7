/*
 * Declares access to the current login: its Spring Security Authentication, account name and
 * UserIdentity, a typed view of that identity, and a refresh that returns a new Authentication.
 */
package com.torvevio.nebula.security.sdk;

import com.torvevio.nebula.security.sdk.login.UserIdentity;

import org.springframework.security.core.Authentication;

public interface AuthenticationUserService {
    /**
     * 获取Authentication
     */
    Authentication getAuthentication();

    /**
     *  获取登录账号名称
     * @return
     */
    String getLoginAccountName();

    /**
     * 获取登陆人UserIdentity
     */
    UserIdentity getLoginUser();

    /**
     * 获取登录信息
     * @return
     */
    <T extends UserIdentity> T getLoginDetails(Class<T> clazz);

    /**
     * 刷新登录信息
     * @return
     */
    Authentication refreshAuthentication(Object refreshIdentity);

    /**
     * 得到当前登陆账户
     */
    String findCurrentAccount();
}
