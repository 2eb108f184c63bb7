/*
 * Grants every tenant and account the single role code ADMIN through the two-argument lookup,
 * which NebulaSecurityAuthenticationProvider calls when the lookup with login details returns no
 * roles.
 */
package com.torvevio.nebula.security.local.login;

import com.torvevio.nebula.security.sdk.event.AuthenticationUserEventListener;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * 默认角色提供器，角色编码<strong>ADMIN</strong>的提供器
 * 
 */
public class DefaultAuthenticationUserEventListener implements AuthenticationUserEventListener {

	public DefaultAuthenticationUserEventListener() {

	}

	@Override
	public Set<String> onRequestRoleCodes(String tenantCode, String account) {
		return Sets.newHashSet("ADMIN");
	}
}
