/*
 * Static helpers that read the current tenant and application from TenantContextHolder, with
 * getAppCode falling back to a default app code.
 */
package com.torvevio.nebula.common.util.tenant;

import com.torvevio.nebula.common.configuration.SimpleTenantProperties;
import com.torvevio.nebula.common.vo.AbstractTenantInfo;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * 租户信息工具类
 */
public class TenantUtils {

	protected TenantUtils() {
	}

	public static AbstractTenantInfo getTenantInfo() {
		return TenantContextHolder.getTenantInfo();
	}

	public static String getTenantCode() {
		// Calls getTenantCode on the holder's result directly, so this throws NullPointerException
		// if the holder returns null.
		return TenantContextHolder.getTenantInfo().getTenantCode();
	}

	public static String getAppCode() {
		String appCode = TenantContextHolder.getApp();
		if (StringUtils.isBlank(appCode)) {
			// BeanUtils.instantiateClass calls the constructor, so the default comes from a new
			// instance's own initialization, not a container-bound properties bean.
			SimpleTenantProperties simpleTenantProperties = BeanUtils.instantiateClass(SimpleTenantProperties.class);
			return simpleTenantProperties.getDefaultAppCode();
		}
		return appCode;
	}
}
