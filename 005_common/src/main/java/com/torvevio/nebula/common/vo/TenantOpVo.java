/*
 * Abstract value object that adds a tenant code to what UuidOpVo provides; the code is a free
 * string with no validation.
 */
package com.torvevio.nebula.common.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 存在租户编号的统一基础Vo
 */
public abstract class TenantOpVo extends UuidOpVo {

    private static final long serialVersionUID = 2961652313434470915L;

    @ApiModelProperty(name = "tenantCode", value = "租户编号")
    private String tenantCode;

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }
}
