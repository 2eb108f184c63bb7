/*
 * Receives Redisson topic messages of the form "tenantCode|roleCode" and evicts the cached role
 * entry for that tenant and role through the injected role cache service.
 */
package com.torvevio.nebula.rbac.local.service.notifier;

import com.torvevio.nebula.rbac.sdk.service.RoleVoCacheService;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.listener.MessageListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * "角色表修改"消息订阅监听器
 */
@Component("CacheRedisMessageForRoleIdentityListenerImpl")
public class CacheRedisMessageForRoleIdentityListener implements MessageListener<String> {

	@Autowired
	private RoleVoCacheService roleVoService;

	private static final Logger LOGGER = LoggerFactory.getLogger(CacheRedisMessageForRoleIdentityListener.class);

	@Override
	public void onMessage(CharSequence channel, String tenantCodeAndRoleCode) {
		LOGGER.info("tenant role identity notifing ......");
		// Split treats runs of '|' as one separator and drops empty tokens, so "t1||r1" gives two
		// parts and a null message gives null.
		String[] tenantCodeAndRoleCodeArray = StringUtils.split(tenantCodeAndRoleCode, "|");
		// For example, "t1|r1|x" gives three parts and "t1|" gives one; both are logged and
		// ignored.
		if (tenantCodeAndRoleCodeArray == null || tenantCodeAndRoleCodeArray.length != 2) {
			LOGGER.warn("tenant role identity string format error ......");
			return;
		}
		String tenantCode = tenantCodeAndRoleCodeArray[0];
		String roleCode = tenantCodeAndRoleCodeArray[1];
		// A whitespace-only tenant, as in " |r1", clears nothing.
		if (!StringUtils.isBlank(tenantCode)) {
			roleVoService.clearCache(tenantCode, roleCode);
		}
	}
}
