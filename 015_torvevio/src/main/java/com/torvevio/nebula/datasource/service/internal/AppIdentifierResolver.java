package com.torvevio.nebula.datasource.service.internal;

import com.torvevio.nebula.common.util.tenant.TenantUtils;

import org.apache.commons.lang3.Validate;
import org.hibernate.context.spi.CurrentTenantIdentifierResolver;

public class AppIdentifierResolver implements CurrentTenantIdentifierResolver {

	public String resolveCurrentTenantIdentifier() {

		// A blank code throws, so no tenant session is opened without a tenant.
		String tenantCode = TenantUtils.getTenantCode();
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
