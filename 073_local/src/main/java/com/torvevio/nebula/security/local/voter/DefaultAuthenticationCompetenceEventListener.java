/*
 * Fallback listener that requires the ADMIN role everywhere. For any matched mappings, tenant or
 * request it returns a new set holding "ADMIN" as the required roles, and it also names "ADMIN" as
 * the role that skips the per-path check.
 */
package com.torvevio.nebula.security.local.voter;

import com.torvevio.nebula.security.sdk.event.AuthenticationCompetenceEventListener;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.mvc.method.RequestMappingInfo;

/**
 * 默认的鉴权事件监听器的实现类
 *
 */
public class DefaultAuthenticationCompetenceEventListener implements AuthenticationCompetenceEventListener {
	@Override
	public Set<String> onRequestRoleCodes(List<RequestMappingInfo> matchedRequestMappings, String tenantCode, HttpServletRequest httpRequest) {
		//默认情况下,用户角色默认只包含ADMIN时，才允许访问所有权限
		return Sets.newHashSet("ADMIN");
	}

	@Override
	public Set<String> onRequestIgnoreMethodCheckRoles() {
		//默认情况下,用户角色默认只包含ADMIN时，才允许忽略请求方法判断所有权限
		return Sets.newHashSet("ADMIN");
	}
}
