/*
 * Turns submitted login details into an authenticated Spring Security token. It picks the first
 * decision strategy whose type equals the requested login type, or the configured default type
 * when none was sent, and lets that strategy resolve a user identity. It then asks the user event
 * listener for role codes and builds a username/password token whose authorities are those codes
 * upper-cased and whose details are the resolved identity. Every failure, from having no
 * strategies to having no roles, ends in a specific AuthenticationException.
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

@Component
public class NebulaSecurityAuthenticationProvider implements AuthenticationProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(NebulaSecurityAuthenticationProvider.class);

	/** 未发现指定的用户信息或其数据存储编号 */
	private static final String ERROR_USER = "\u672a\u53d1\u73b0\u6307\u5b9a\u7684\u7528\u6237\u4fe1\u606f\u6216\u5176\u6570\u636e\u5b58\u50a8\u7f16\u53f7\uff0c\u4e5f\u53ef\u80fd\u662f\u56e0\u4e3a\u6307\u5b9a\u7684\u9274\u6743\u65b9\u5f0f\u6682\u672a\u5b9e\u73b0";
	/** 未发现指定的用户带有任何角色信息，请检查用户权限设定 */
	private static final String ERROR_ROLE = "\u672a\u53d1\u73b0\u6307\u5b9a\u7684\u7528\u6237\u5e26\u6709\u4efb\u4f55\u89d2\u8272\u4fe1\u606f\uff0c\u8bf7\u68c0\u67e5\u7528\u6237\u6743\u9650\u8bbe\u5b9a";

	/**
	 * Optional; when it is absent or empty, every authentication attempt fails at once.
	 */
	@Autowired(required = false)
	private List<AuthenticationDecisionStrategy> authenticationDecisions;

	@Autowired(required = false)
	private SimpleSecurityProperties simpleSecurityProperties;

	/**
	 * Optional, but without it authenticate can never succeed.
	 */
	@Autowired(required = false)
	private AuthenticationUserEventListener authenticationUserEventListener;

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		if (CollectionUtils.isEmpty(this.authenticationDecisions)) {
			throw new AuthenticationCredentialsNotFoundException("\u672c\u5e94\u7528\u7cfb\u7edf/\u5fae\u670d\u52a1\uff0c\u7981\u6b62\u4efb\u4f55\u5f62\u5f0f\u7684\u767b\u5f55(\u6ca1\u6709\u4efb\u4f55\u767b\u5f55\u7b56\u7565)!!");
		}

		// The cast requires the authentication's details to be LoginDetails; any other type throws
		// ClassCastException before any strategy runs.
		LoginDetails loginDetails = (LoginDetails) authentication.getDetails();
		LOGGER.debug("\u5f53\u524d\u6709\u7528\u6237\u6b63\u5728\u8fdb\u884c\u7ecf\u5178\u767b\u5f55\u9274\u6743 =  " + loginDetails.toString());
		Integer loginType = loginDetails.getType();
		// When the form sent no login type, the configured default login type is used instead.
		if (loginType == null) {
			loginType = this.simpleSecurityProperties.getDefaultLoginType();
		}
		UserIdentity userIdentity = null;
		try {
			TenantContextHolder.clean();
			for (AuthenticationDecisionStrategy authenticationDecision : this.authenticationDecisions) {
				Integer currentLoginType = authenticationDecision.type();
				// Only the first strategy with a matching type is consulted: with strategies of
				// types 1 and 2 and a login type of 2, only the second decides. If none matches,
				// the identity stays null and the user-not-found error below follows.
				if (currentLoginType.equals(loginType)) {
					/*
					 * 原则上，用户必须同时指定租户和账号编号
					 */
					userIdentity = authenticationDecision.decide(loginDetails, currentLoginType);
					break;
				}
			}
		} catch (RuntimeException e) {
			// A runtime failure inside a strategy is logged and rethrown as a
			// credentials-not-found error that keeps the original message and cause.
			LOGGER.error(e.getMessage(), e);
			throw new AuthenticationCredentialsNotFoundException(e.getMessage(), e);
		}

		// An identity is accepted only when both its tenant code and its account are non-blank.
		if (userIdentity == null
				|| StringUtils.isAnyBlank(userIdentity.getTenantCode(), userIdentity.getAccount())) {
			throw new UsernameNotFoundException(ERROR_USER);
		}
		if (this.authenticationUserEventListener != null) {
			Set<String> roleCodes = this.authenticationUserEventListener
					.onRequestRoleCodes(userIdentity.getTenantCode(), userIdentity.getAccount(), loginDetails);
			// A null or empty role set is rejected, so a user must hold at least one role to log
			// in.
			if (CollectionUtils.isEmpty(roleCodes)) {
				throw new BadCredentialsException(ERROR_ROLE);
			}
			List<SimpleGrantedAuthority> authorities = new ArrayList<>();
			for (String roleCode : roleCodes) {
				// Role codes are upper-cased, so a code of "admin" becomes the authority "ADMIN".
				SimpleGrantedAuthority authoritie = new SimpleGrantedAuthority(StringUtils.upperCase(roleCode));
				authorities.add(authoritie);
			}
			// The principal and credentials come from the submitted login details, while the
			// resolved identity becomes the token's details for the success printer to read.
			UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(loginDetails.getAccount(),
					loginDetails.getPassword(), authorities);
			token.setDetails(userIdentity);
			return token;
		} else {
			throw new BadCredentialsException("\u672a\u914d\u7f6enebula-security\u7ec4\u4ef6\u7684\u5b9e\u73b0\u6a21\u5757\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e!!");
		}
	}

	@Override
	public boolean supports(Class<?> authentication) {
		// Accepting every authentication class means the provider manager offers each
		// authentication request to this provider.
		return true;
	}
}
