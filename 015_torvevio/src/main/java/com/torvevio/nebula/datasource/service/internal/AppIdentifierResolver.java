package com.torvevio.nebula.datasource.service.internal;

import com.torvevio.nebula.common.event.RequestTenantCodeEventListener;

import org.apache.commons.lang3.Validate;
import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.springframework.beans.factory.annotation.Autowired;

public class AppIdentifierResolver implements CurrentTenantIdentifierResolver {

	@Autowired
	private RequestTenantCodeEventListener requestTenantCodeEventListener;

	public String resolveCurrentTenantIdentifier() {

		// The request's tenant code, or the default tenant's outside a request (startup, pool
		// threads); a blank code throws, so no tenant session is opened without a tenant.
		String tenantCode = requestTenantCodeEventListener.onRequestTenantCode();
		Validate.notBlank(tenantCode, "未获取到任何应用信息，请检查配置!!");
		return tenantCode;
	}

	/**
	 * Tells Hibernate to check that existing current sessions match this tenant.
	 */
	public boolean validateExistingCurrentSessions() {
		return true;
	}

}
