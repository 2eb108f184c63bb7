/*
 * Authenticates Spring Security login requests by passing the LoginDetails carried in the token's
 * details to the first AuthenticationDecisionStrategy bean whose type matches the login type,
 * taken from the request or else from the configured default. The UserIdentity that strategy
 * returns must carry a tenant code and an account. Roles are then requested from
 * AuthenticationUserEventListener, first with the login details and then without them, and each
 * code becomes an upper-cased authority. The resulting token keeps the submitted account and
 * password and stores the UserIdentity as its details, where TenantRequestEventListenerForSecurity
 * later reads the tenant.
 */
package com.torvevio.nebula.security.local.login;

import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.event.AuthenticationUserEventListener;
import com.torvevio.nebula.security.sdk.login.AuthenticationDecisionStrategy;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.torvevio.nebula.security.sdk.loginform.LoginDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 基础鉴权器提供器，本身实现了spring security的鉴权接口，并将指令转交于以下指令进行
 * <ul>
 * <li>{@link AuthenticationDecisionStrategy}：多种鉴权策略的实现接口均继承了该接口，并在spring中产生bean，
 * spring javasecurity尝试通过该方式进行登录鉴权</li>
 * <li>{@link AuthenticationUserEventListener}：spring security
 * javasecurity尝试以该接口获取对应的角色，而该接口实现可能会根据租户编号及账号尝试获取该类指定的角色编号</li>
 * </ul>
 * 
 */
@Component
public class NebulaSecurityAuthenticationProvider implements AuthenticationProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(NebulaSecurityAuthenticationProvider.class);

	private static final String ERROR_USER = "未发现指定的用户信息或其数据存储编号，也可能是因为指定的鉴权方式暂未实现";
	private static final String ERROR_ROLE = "未发现指定的用户带有任何角色信息，请检查用户权限设定";

	/**
	 * Optional so the context can start without any strategy beans; a null or empty list makes
	 * authenticate reject every login.
	 */
	@Autowired(required = false)
	private List<AuthenticationDecisionStrategy> authenticationDecisions;

	@Autowired
	private SimpleSecurityProperties simpleSecurityProperties;

	@Autowired
	private AuthenticationUserEventListener authenticationEventListener;

	public NebulaSecurityAuthenticationProvider() {

	}

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		if (CollectionUtils.isEmpty(authenticationDecisions)) {
			throw new AuthenticationCredentialsNotFoundException("本应用系统/微服务，禁止任何形式的登录(没有任何登录策略)!!");
		}
		// 尝试进行用户鉴权
		// 使用与登录信息所指定鉴权方式相匹配的鉴权策略，如果登录信息未指定鉴权方式，则使用默认的鉴权方式
		LoginDetails loginDetails = (LoginDetails) authentication.getDetails();
		LOGGER.debug("当前有用户正在进行经典登录鉴权 =  " + loginDetails.toString());
		Integer type = loginDetails.getType();
		// The login type falls back to the configured default only when the request sets none;
		// e.g. a null type with a default of 1 selects the strategy whose type() is 1.
		type = (type == null) ? simpleSecurityProperties.getDefaultLoginType() : type;
		UserIdentity userIdentity = null;
		try {
			// Called inside the try before any strategy runs, so a runtime failure here is also
			// turned into AuthenticationCredentialsNotFoundException.
			TenantContextHolder.clean();
			for (AuthenticationDecisionStrategy authenticationDecisionStrategy : authenticationDecisions) {
				Integer t = authenticationDecisionStrategy.type();
				// t.equals(type) requires type() to be non-null; only the first matching strategy
				// decides, and later strategies with the same type are never consulted.
				if (t.equals(type)) {
					userIdentity = authenticationDecisionStrategy.decide(loginDetails, t);
					break;
				}
			}
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			throw new AuthenticationCredentialsNotFoundException(e.getMessage(), e);
		}
		// When no strategy matches, the flow also ends here, because userIdentity stays null.
		if (userIdentity == null || StringUtils.isAnyBlank(userIdentity.getTenantCode(), userIdentity.getAccount())) {
			throw new UsernameNotFoundException(ERROR_USER);
		}
		// 尝试获取角色信息，这里首先会让调用方提供所需要的角色编码信息，如果未能正常提供，则使用默认的方式获取角色信息
		if (authenticationEventListener == null) {
			throw new BadCredentialsException("未配置nebula-security组件的实现模块，请检查配置!!");
		} else {
			Set<String> roleCodes = authenticationEventListener.onRequestRoleCodes(userIdentity.getTenantCode(), userIdentity.getAccount(),
					loginDetails);
			// Null or empty roles from the detailed lookup trigger the tenant-and-account lookup,
			// which DefaultAuthenticationUserEventListener answers with ADMIN.
			if (CollectionUtils.isEmpty(roleCodes)) {
				roleCodes = authenticationEventListener.onRequestRoleCodes(userIdentity.getTenantCode(), userIdentity.getAccount());
			}
			if (CollectionUtils.isEmpty(roleCodes)) {
				throw new BadCredentialsException(ERROR_ROLE);
			}
			List<SimpleGrantedAuthority> authorities = new ArrayList<>();
			for (String roleCode : roleCodes) {
				// Codes are upper-cased without any prefix, so "admin" becomes the authority
				// ADMIN.
				SimpleGrantedAuthority authoritie = new SimpleGrantedAuthority(StringUtils.upperCase(roleCode));
				authorities.add(authoritie);
			}
			UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(loginDetails.getAccount(),
					loginDetails.getPassword(), authorities);
			// Replaces the LoginDetails with the UserIdentity, so later readers of getDetails see
			// the identity rather than the form data.
			token.setDetails(userIdentity);
			return token;
		}
	}

	@Override
	public boolean supports(Class<?> authentication) {
		// Accepts every Authentication class, so authenticate relies on the details always being
		// LoginDetails.
		return true;
	}
}
