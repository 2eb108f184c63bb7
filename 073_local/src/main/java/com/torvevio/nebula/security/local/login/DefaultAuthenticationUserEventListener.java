/*
 * Fallback role source that ignores its arguments and returns a fresh empty set, so the
 * authentication provider rejects any login that depends on it for roles.
 */
package com.torvevio.nebula.security.local.login;

import com.torvevio.nebula.security.sdk.event.AuthenticationUserEventListener;
import com.torvevio.nebula.security.sdk.loginform.LoginDetails;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * 默认的角色配置项
 * 
 * <p>
 * 默认情况下，什么也不做，直接返回空的角色集合
 */
public class DefaultAuthenticationUserEventListener implements AuthenticationUserEventListener {

	@Override
	public Set<String> onRequestRoleCodes(String tenantCode, String account, LoginDetails loginDetails) {
		return Sets.newHashSet();
	}
}
