/*
 * Catch-all refresh strategy: it matches any input and, whatever the input, builds a system-user
 * identity from the "independency" user and roles in SimpleSecurityProperties. It has the lowest
 * precedence, so it only applies when no earlier strategy, such as CurrLoginUserRefreshStrategy,
 * claims the object.
 */
package com.biz.crm.mn.common.web.log.login.refresh;

import com.biz.crm.business.common.identity.FacturerUserDetails;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.torvevio.nebula.security.sdk.refresh.AuthenticationRefreshStrategy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Component;

/**
 *
 * 兜底策略：任何授权信息都转换为系统用户
 *
 */
@Component
public class DefaultAuthenticationRefreshStrategy implements AuthenticationRefreshStrategy {
	@Autowired
	private SimpleSecurityProperties simpleSecurityProperties;

	@SuppressWarnings("all")
	@Override
	public int getOrder() {
		return Ordered.LOWEST_PRECEDENCE;  // 最低优先级
	}

	@SuppressWarnings("all")
	@Override
	public boolean matched(Object info) {
		// Accepting everything, null included, is what makes this the fallback.
		return  true;
	}

	@Override
	public UserIdentity refresh(Object userInfo) {
		// userInfo is ignored; the account and role codes come only from configuration.
		final String[] roleCodes = simpleSecurityProperties.getIndependencyRoles();
		String userAccount = simpleSecurityProperties.getIndependencyUser();
		// 构建系统用户信息
		FacturerUserDetails facturer = new FacturerUserDetails();
		// The same configured account is used both as username and as account.
		facturer.setUsername(userAccount);
		facturer.setAccount(userAccount);
		facturer.setRealName("系统用户或系统定时任务");
		facturer.setIdentityType("u");
		facturer.setRoleCodes(roleCodes);
		// The tenant comes from the current thread's tenant context at refresh time, not from
		// userInfo.
		facturer.setTenantCode(TenantUtils.getTenantCode());
		return facturer;
	}
}
