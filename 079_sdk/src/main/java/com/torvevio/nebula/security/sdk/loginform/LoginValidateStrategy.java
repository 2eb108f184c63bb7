package com.torvevio.nebula.security.sdk.loginform;

import javax.servlet.http.HttpServletRequest;

/**
 * 登录信息校验
 */
public interface LoginValidateStrategy {

    /**
     * 判断是否匹配
     *
     * @param request
     * @param identityType
     * @return
     */
    boolean matched(HttpServletRequest request,Integer identityType);

    /**
     * 请求参数校验
     * @param request
     */
    LoginDetails validateAndTransform(HttpServletRequest request);

}
