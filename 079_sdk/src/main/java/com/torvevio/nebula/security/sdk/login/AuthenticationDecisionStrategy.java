package com.torvevio.nebula.security.sdk.login;

import com.torvevio.nebula.security.sdk.loginform.LoginDetails;

/**
 * 创建用户信息
 *
 */
public interface AuthenticationDecisionStrategy {

    /**
     * 类型，取值见DecisionTypes
     *
     * @return
     */
    Integer type();

    /**
     * 构建登陆信息
     *
     * @param details       登录表单
     * @param decisionType 登陆类型
     * @return
     */
    UserIdentity decide(LoginDetails details, Integer decisionType);

}
