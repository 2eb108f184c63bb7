/*
 * Reads and replaces the Authentication held in the current SecurityContextHolder context. Lookup
 * methods return null rather than throwing when nobody is logged in or the details are not a
 * UserIdentity. refreshAuthentication asks the first matching strategy, in order, for a fresh
 * UserIdentity. It then builds a token from that identity and installs it in the context. Later
 * calls in the same context then see the refreshed user.
 */
package com.torvevio.nebula.security.local.service.internal;

import com.torvevio.nebula.security.sdk.AuthenticationUserService;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.torvevio.nebula.security.sdk.refresh.AuthenticationRefreshStrategy;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 基于当前线程安全上下文（SecurityContextHolder）的登录用户信息服务
 */
@Service
public class AuthenticationUserServiceImpl implements AuthenticationUserService {

	/**
	 * Optional: with no strategy beans this stays null, and refreshAuthentication fails at its
	 * first check.
	 */
	@Autowired(required = false)
	private List<AuthenticationRefreshStrategy> authenticationRefreshStrategies;

	@Override
	public Authentication getAuthentication() {
		// Null when the context holds no authentication.
		return SecurityContextHolder.getContext().getAuthentication();
	}

	@Override
	public String getLoginAccountName() {
		UserIdentity userIdentity = this.getLoginUser();
		return userIdentity == null ? null : userIdentity.getAccount();
	}

	@Override
	public UserIdentity getLoginUser() {
		Authentication authentication = this.getAuthentication();
		// Null when the details hold something other than a UserIdentity, for example request
		// details set by a login filter.
		if (authentication == null || !(authentication.getDetails() instanceof UserIdentity)) {
			return null;
		}
		return (UserIdentity) authentication.getDetails();
	}

	@Override
	public <T extends UserIdentity> T getLoginDetails(Class<T> clazz) {
		UserIdentity userIdentity = this.getLoginUser();
		// isInstance is false for null, so a missing user or a wrong subtype both return null.
		if (clazz.isInstance(userIdentity)) {
			return clazz.cast(userIdentity);
		}
		return null;
	}

	@Override
	public Authentication refreshAuthentication(Object refreshIdentity) {
		// An empty or missing list throws IllegalArgumentException.
		Validate.isTrue(!CollectionUtils.isEmpty(this.authenticationRefreshStrategies), "no AuthenticationRefreshStrategy");
		// The list is copied before sorting, so the injected list keeps its order.
		List<AuthenticationRefreshStrategy> strategies = Lists.newArrayList(this.authenticationRefreshStrategies);
		// Sorting uses @Order or Ordered, and the first strategy whose matched returns true is
		// used.
		AnnotationAwareOrderComparator.sort(strategies);
		UserIdentity userIdentity = null;
		for (AuthenticationRefreshStrategy authenticationRefreshStrategy : strategies) {
			if (authenticationRefreshStrategy.matched(refreshIdentity)) {
				userIdentity = authenticationRefreshStrategy.refresh(refreshIdentity);
				break;
			}
		}
		// Throws NullPointerException when no strategy matched, or when the matched one returned
		// null.
		Validate.notNull(userIdentity, "no matched AuthenticationRefreshStrategy");
		List<GrantedAuthority> authorities = Lists.newArrayList();
		// Each role code becomes an authority exactly as given, with no prefix added. Null codes
		// give no authorities.
		String[] roleCodes = userIdentity.getRoleCodes();
		if (roleCodes != null) {
			for (String roleCode : roleCodes) {
				authorities.add(new SimpleGrantedAuthority(roleCode));
			}
		}
		// The principal is the account name and the credentials are null. The three-argument
		// constructor marks the token as authenticated.
		UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(
				userIdentity.getAccount(), null, authorities);
		// Details hold the UserIdentity, which is what getLoginUser reads back.
		authentication.setDetails(userIdentity);
		SecurityContextHolder.getContext().setAuthentication(authentication);
		return authentication;
	}

	@Override
	public String findCurrentAccount() {
		Authentication authentication = this.getAuthentication();
		// Uses the token's name, not the UserIdentity. For tokens built by refreshAuthentication,
		// this equals the account.
		return authentication == null ? null : authentication.getName();
	}
}
