/*
 * Reads tenant values from the thread's tenant context and fills a blank app or tenant code from
 * SimpleTenantProperties defaults. Only those two getters fall back, while domain, app type and
 * tenant info return whatever the context holds, possibly null.
 */
package com.torvevio.platform.common.util.tenant;

import com.torvevio.platform.common.configuration.SimpleTenantProperties;
import com.torvevio.platform.common.vo.AbstractTenantInfo;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

public class TenantUtils {

    protected TenantUtils() {
    }

    public static AbstractTenantInfo getTenantInfo() {
        return (AbstractTenantInfo) TenantContextHolder.get("_tenantInfo");
    }

    public static String getAppCode() {
        String appCode = TenantContextHolder.getApp();
        // isBlank treats null, empty and whitespace-only values as missing, so "  " falls back to
        // the default app code.
        if (StringUtils.isBlank(appCode)) {
            // instantiateClass builds a new instance through the no-argument constructor on every
            // call.
            SimpleTenantProperties simpleTenantProperties = BeanUtils.instantiateClass(SimpleTenantProperties.class);
            return simpleTenantProperties.getDefaultAppCode();
        }
        return appCode;
    }

    public static String getDomain() {
        return TenantContextHolder.getDomain();
    }

    public static Integer getAppType() {
        return TenantContextHolder.getAppType();
    }

    public static String getTenantCode() {
        String tenantCode = TenantContextHolder.getTenant();
        if (StringUtils.isBlank(tenantCode)) {
            SimpleTenantProperties simpleTenantProperties = BeanUtils.instantiateClass(SimpleTenantProperties.class);
            return simpleTenantProperties.getDefaultTenantCode();
        }
        return tenantCode;
    }
}
