/*
 * Callback contract whose implementations return sets of role code strings on request.
 */
package com.torvevio.nebula.security.sdk.event;

import java.util.List;
import java.util.Set;

import org.springframework.web.servlet.mvc.method.RequestMappingInfo;

public interface AuthenticationRbacEventListener {
	/**
	 * Receives Spring MVC request mapping infos along with operation and resource strings.
	 */
	Set<String> onRequestRoleCodes(List<RequestMappingInfo> requestMappingInfos, String operation, String resource);
	Set<String> onRequestIgnoreMethodCheckRoles();
}
