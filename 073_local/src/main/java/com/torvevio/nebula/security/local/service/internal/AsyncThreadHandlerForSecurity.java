/*
 * Carries the Spring Security authentication across threads. readContext captures the calling
 * thread's authentication into the instance field, writeContext installs it in the context of the
 * thread it runs on, and clearContext empties that thread's context. Prototype scope gives each
 * container lookup a new instance, so the captured field is not shared between lookups.
 */
package com.torvevio.nebula.security.local.service.internal;

import com.torvevio.nebula.common.service.async.AsyncThreadHandler;

import org.springframework.context.annotation.Scope;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * Spring 中权限安全认证主体装载线程信息
 */
@Component
@Scope("prototype")
public class AsyncThreadHandlerForSecurity implements AsyncThreadHandler {

	/**
	 * 保存主线程中由Spring Security模块产生的当前对象
	 */
	private Authentication authentication = null;

	@Override
	public void readContext(Thread currentThread) {
		SecurityContext securityContext = SecurityContextHolder.getContext();
		Authentication authentication = securityContext.getAuthentication();
		this.authentication = authentication;
	}

	@Override
	public void writeContext(Thread currentThread) {
		// A null capture leaves the target thread's context as it is.
		if (authentication != null) {
			SecurityContext securityContext = SecurityContextHolder.getContext();
			securityContext.setAuthentication(authentication);
		}
	}

	@Override
	public void clearContext(Thread currentThread) {
		SecurityContextHolder.clearContext();
	}
}
