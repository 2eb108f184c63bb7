/*
 * Subscribes two listener beans to two Redisson topics once the application reports ready. Each
 * topic carries String messages, and each message is delivered to its listener. Messages published
 * before the subscription is made are not received by this node.
 */
package com.torvevio.nebula.rbac.local.init;

import com.torvevio.nebula.rbac.local.service.notifier.CacheRedisMessageForRoleIdentityListener;
import com.torvevio.nebula.rbac.local.service.notifier.CacheRedisMessageForRoleListener;
import com.torvevio.nebula.rbac.sdk.service.RoleVoCacheService;

import org.redisson.Redisson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * 项目启动完成后，注册角色缓存通知（租户角色、租户角色身份）的Redis消息监听器
 */
@Component
public class CacheRedisMessageStartupRunnerForRole implements ApplicationListener<ApplicationReadyEvent> {

	@Autowired
	private Redisson redisson;
	@Autowired
	private CacheRedisMessageForRoleListener cacheRedisMessageForRoleListener;
	@Autowired
	private CacheRedisMessageForRoleIdentityListener cacheRedisMessageForRoleIdentityListener;

	@Override
	public void onApplicationEvent(ApplicationReadyEvent event) {
		// Messages on the tenant role topic are sent to the listener that clears that tenant's
		// role cache.
		redisson.getTopic(RoleVoCacheService.TENANT_ROLE_NOTIFY).addListener(String.class, cacheRedisMessageForRoleListener);
		// The role identity topic gets its own listener, so each kind of notification is handled
		// separately.
		redisson.getTopic(RoleVoCacheService.TENANT_ROLE_IDENTITY_NOTIFY).addListener(String.class, cacheRedisMessageForRoleIdentityListener);
	}

}
