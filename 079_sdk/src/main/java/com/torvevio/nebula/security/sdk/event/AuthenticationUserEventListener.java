package com.torvevio.nebula.security.sdk.event;

import com.torvevio.nebula.security.sdk.loginform.LoginDetails;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * 用户事件监听
 *
 */
public interface AuthenticationUserEventListener {

    /**
     * 获取用户角色时
     *
     * @param tenantCode   租户编码
     * @param account      用户账号
     * @param loginDetails 登录人表单
     * @return
     */
    default Set<String> onRequestRoleCodes(String tenantCode, String account, LoginDetails loginDetails) {
        return Sets.newHashSet();
    }
}
