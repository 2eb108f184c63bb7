package com.torvevio.nebula.common.util.tenant;

import com.torvevio.nebula.common.vo.AbstractTenantInfo;

/**
 * 租户信息工具类
 */
public class TenantUtils {

	protected TenantUtils() {
	}

	public static AbstractTenantInfo getTenantInfo() {
		return TenantContextHolder.getTenantInfo();
	}

	/**
	 * Throws NullPointerException when the holder has no tenant; getTenantInfo allows a null check
	 * first.
	 */
	public static String getTenantCode() {
		return TenantContextHolder.getTenantInfo().getTenantCode();
	}
}
