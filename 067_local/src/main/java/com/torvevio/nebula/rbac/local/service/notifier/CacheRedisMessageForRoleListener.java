/*
 * Handles messages from the tenant role topic. The startup runner subscribes it. Each message
 * carries a tenant code, and only that tenant's role cache is cleared.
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
 * "租户角色修改"消息订阅监听器：消息内容为租户编号，收到后清理该租户的角色缓存
 */
@Component("CacheRedisMessageForRoleListenerImpl")
public class CacheRedisMessageForRoleListener implements MessageListener<String> {

	@Autowired
	private RoleVoCacheService roleVoCacheService;

	private static final Logger LOGGER = LoggerFactory.getLogger(CacheRedisMessageForRoleListener.class);

	@Override
	public void onMessage(CharSequence channel, String tenantCode) {
		// Logged for every message, including blank ones.
		LOGGER.info("tenant role notifing ......");
		// A null or blank message clears nothing, so no empty key reaches clearCache.
		if (!StringUtils.isBlank(tenantCode)) {
			roleVoCacheService.clearCache(tenantCode);
		}
	}
}
