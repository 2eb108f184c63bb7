/*
 * Tenant info base whose getters hold no fields but read the calling thread's tenant context, so
 * the results depend on which thread calls and what it has set.
 */
package com.torvevio.nebula.common.vo;

import com.torvevio.nebula.common.util.tenant.TenantContextHolder;

public abstract class AbstractTenantInfo {

    public String getAppCode() {
        return TenantContextHolder.getApp();
    }

    public String getDomain() {
        return TenantContextHolder.getDomain();
    }

    public Integer getAppType() {
        return TenantContextHolder.getAppType();
    }

    public String getTenantCode() {
        return TenantContextHolder.getTenant();
    }
}
