/*
 * Supplies Hibernate's current tenant identifier from the request's application code, failing
 * through Validate when none is available, and has Hibernate check open current sessions against
 * it.
 */
package com.torvevio.platform.datasource.service.internal;

import com.torvevio.platform.common.event.RequestAppCodeEventListener;

import org.apache.commons.lang3.Validate;
import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>
 * Description:解析当前应用的标识符
 * </p>
 */
public class AppIdentifierResolver implements CurrentTenantIdentifierResolver{
	@Autowired
	private RequestAppCodeEventListener requestAppCodeEventListener;
	
	@Override
	public String resolveCurrentTenantIdentifier() {	
		String tenantCode = requestAppCodeEventListener.onRequestAppCode();
		Validate.notBlank(tenantCode, "未获取到任何应用信息，请检查配置!!");
		return tenantCode;
	}

	@Override
	public boolean validateExistingCurrentSessions() {
		return true;
	}
}
