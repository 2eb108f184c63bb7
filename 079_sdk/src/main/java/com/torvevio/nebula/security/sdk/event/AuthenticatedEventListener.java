package com.torvevio.nebula.security.sdk.event;

import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.torvevio.nebula.security.sdk.loginform.LoginDetails;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * 用户权鉴监听
 *
 */
public interface AuthenticatedEventListener {

    /**
     * 用户信息校验成功事件
     *
     * @param userIdentity   用户信息
     * @param authentication
     */
    void onAuthenticationSuccess(UserIdentity userIdentity, Authentication authentication);

    /**
     * 用户信息校验失败事件
     *
     * @param loginDetails        登录表单信息
     * @param authenticationException 异常
     */
    void onAuthenticationFailed(LoginDetails loginDetails, AuthenticationException authenticationException);

}
