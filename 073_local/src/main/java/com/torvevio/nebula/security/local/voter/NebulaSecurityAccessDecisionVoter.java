/*
 * Spring Security voter that decides each web request in a fixed order. Configured and default
 * ignore-URL patterns grant access first. After that, a missing listener bean, empty authorities,
 * or an anonymous-only user when anonymous access is off each throw AccessDeniedException. A role
 * in the listener's bypass set grants; otherwise the request path is matched against every MVC
 * handler mapping, and no match grants. The listener's required roles for the matched mappings are
 * finally compared case-insensitively with the user's roles. ACCESS_DENIED is returned only when
 * that last comparison finds nothing, and ACCESS_ABSTAIN is never returned.
 */
package com.torvevio.nebula.security.local.voter;

import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.event.AuthenticationCompetenceEventListener;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.CollectionUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.condition.PathPatternsRequestCondition;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.util.pattern.PathPattern;

/**
 * 自定义的系统访问鉴权投票类
 *
 */
public class NebulaSecurityAccessDecisionVoter implements AccessDecisionVoter<FilterInvocation> {
	@Autowired
	private SimpleSecurityProperties simpleSecurityProperties;
	@Autowired
	private RequestMappingHandlerMapping frameworkEndpointHandler;
	/**
	 * Optional bean; when absent, every request not on an ignore list is refused.
	 */
	@Autowired(required = false)
	private AuthenticationCompetenceEventListener authenticationCompetenceEventListener;

	private static final String ANONYMOUS = "ROLE_ANONYMOUS";

	private static final Logger LOGGER = LoggerFactory.getLogger(NebulaSecurityAccessDecisionVoter.class);

	public NebulaSecurityAccessDecisionVoter() {
	}

	@Override
	public int vote(Authentication authentication, FilterInvocation filterInvocation, Collection<ConfigAttribute> attributes) {
		final HttpServletRequest httpRequest = filterInvocation.getHttpRequest();
		// 与处理器映射比较的是请求路径，不含查询参数
		final String requestUrl = StringUtils.substringBefore(filterInvocation.getRequestUrl(), "?");

		// 系统全局性的忽略URL判断
		ArrayList<String> currentIgnoreUrls = new ArrayList<>();
		// The configured list may be null or empty; the default ignore URLs are appended in every
		// case.
		String[] ignoreUrls = simpleSecurityProperties.getIgnoreUrls();
		if (Objects.nonNull(ignoreUrls) && ignoreUrls.length > 0) {
			currentIgnoreUrls.addAll(Lists.newArrayList(ignoreUrls));
		}
		//默认的不鉴权地址
		currentIgnoreUrls.addAll(Lists.newArrayList(SimpleSecurityProperties.DEFAULT_IGNOREURLS));

		for (String ignoreUrl : currentIgnoreUrls) {
			// A pattern-only AntPathRequestMatcher matches any HTTP method; a matcher is rebuilt
			// for each pattern on every vote.
			AntPathRequestMatcher requestMatcher = new AntPathRequestMatcher(ignoreUrl);
			if (requestMatcher.matches(httpRequest)) {
				return ACCESS_GRANTED;
			}
		}

		// This check sits after the ignore list so ignored paths still pass when no listener is
		// present.
		if (Objects.isNull(authenticationCompetenceEventListener)) {
			//禁止访问
			throw new AccessDeniedException("not author（no authenticationCompetenceEventListener）!");
		}

		//是否可以系统忽略方法判断鉴权
		Set<String> ignoreMethodCheckRoleCodes = this.authenticationCompetenceEventListener.onRequestIgnoreMethodCheckRoles();
		//当前用户权限标识
		Collection<? extends GrantedAuthority> currentRoles = authentication.getAuthorities();

		// 当前用户角色为空，禁止访问
		if (CollectionUtils.isEmpty(currentRoles)) {
			throw new AccessDeniedException("not found any author from this single in user!");
		}

		// 不允许匿名访问时，仅有匿名角色的用户禁止访问
		if (!simpleSecurityProperties.getAllowAnonymous() && currentRoles.size() == 1 && StringUtils.equalsIgnoreCase(currentRoles.iterator().next().getAuthority(), ANONYMOUS)) {
			throw new AccessDeniedException("not found any author from this single in user(ROLE_ANONYMOUS)!");
		}

		// 当前用户的角色
		Set<String> currentRoleCodes = currentRoles.stream().map(Object::toString).collect(Collectors.toSet());
		// With the default listener the bypass set is {"ADMIN"}, so a user whose role string is
		// "admin" is granted here before any mapping lookup. Role strings come from each
		// authority's toString, not getAuthority.
		if (!CollectionUtils.isEmpty(ignoreMethodCheckRoleCodes)) {
			//可以忽略方法鉴权,直接鉴权通过
			String[] ignoreMethodCheckArrayRoleCodes = ignoreMethodCheckRoleCodes.toArray(new String[0]);
			for (String currentRoleCode : currentRoleCodes) {
				if (StringUtils.equalsAnyIgnoreCase(currentRoleCode, ignoreMethodCheckArrayRoleCodes)) {
					return ACCESS_GRANTED;
				}
			}
		}

		// Every mapping whose path pattern matches is collected, and several may match; HTTP
		// method and other conditions are not compared, so GET and POST mappings on one path both
		// count.
		List<RequestMappingInfo> matchingResults = Lists.newArrayList();
		Map<RequestMappingInfo, HandlerMethod> pathMapping = frameworkEndpointHandler.getHandlerMethods();
		Set<RequestMappingInfo> requestMappings = pathMapping.keySet();
		for (RequestMappingInfo requestMappingInfo : requestMappings) {
			try {
				// A mapping carries either a PathPattern condition or a legacy pattern condition,
				// so both are tried. For example, the pattern string "/user/{id}" matches
				// "/user/5" under AntPathMatcher.
				PathPatternsRequestCondition pathPatternsRequestCondition = requestMappingInfo.getPathPatternsCondition();
				String patternString = null;
				if (Objects.nonNull(pathPatternsRequestCondition)) {
					AntPathMatcher antPathMatcher = new AntPathMatcher();
					for (PathPattern pathPattern : pathPatternsRequestCondition.getPatterns()) {
						patternString = pathPattern.getPatternString();
						if (antPathMatcher.match(patternString, requestUrl)) {
							matchingResults.add(requestMappingInfo);
							break;
						}
					}
				} else {
					PatternsRequestCondition patternsRequestCondition = requestMappingInfo.getPatternsCondition();
					if (Objects.nonNull(patternsRequestCondition)) {
						if (!patternsRequestCondition.getMatchingPatterns(requestUrl).isEmpty()) {
							matchingResults.add(requestMappingInfo);
						}
					}
				}
			} catch (RuntimeException e) {
				// A failure on one mapping is logged and that mapping is skipped; the scan
				// continues.
				LOGGER.warn(e.getMessage());
			}
		}

		// 如果该endpoint请求路径不需要授权，则允许访问
		if (matchingResults.isEmpty()) {
			// A path no controller mapping handles is let through without a role check.
			return ACCESS_GRANTED;
		}

		// 获取请求中唯一标识
		Object loginDetailsObject = authentication.getDetails();
		// The role check needs the UserIdentity stored as authentication details at login.
		if (!(loginDetailsObject instanceof UserIdentity)) {
			//未登录或不是UserIdentity
			throw new AccessDeniedException("not author（no login）!");
		} else {
			UserIdentity userIdentity = ((UserIdentity) loginDetailsObject);
			String tenantCode = userIdentity.getTenantCode();

			//当前路径对应的授权角色集合
			Set<String> currentCompetenceRoleCodes = this.authenticationCompetenceEventListener.onRequestRoleCodes(matchingResults, tenantCode, httpRequest);
			// An empty or null required-role set leaves the path open to any user who got this
			// far.
			if (CollectionUtils.isEmpty(currentCompetenceRoleCodes)) {
				return ACCESS_GRANTED;
			}
			// One shared role is enough: required {"ADMIN","USER"} and user roles {"user"} grant
			// access.
			for (String currentCompetenceRoleCode : currentCompetenceRoleCodes) {
				for (String currentRoleCode : currentRoleCodes) {
					if (StringUtils.equalsIgnoreCase(currentRoleCode, currentCompetenceRoleCode)) {
						return ACCESS_GRANTED;
					}
				}
			}
		}

		// Reached only for a UserIdentity user whose roles share nothing with the required roles.
		return ACCESS_DENIED;
	}

	@Override
	public boolean supports(ConfigAttribute attribute) {
		// Returning true makes the voter apply to every attribute; vote itself never reads the
		// attributes.
		return true;
	}

	@Override
	public boolean supports(Class<?> clazz) {
		// Returning true claims support for every secured object type, though vote is typed to
		// FilterInvocation.
		return true;
	}

}
