/*
 * Conditions for paging through data views: tenant, exact code and fuzzy name. It is a plain bean;
 * the matching rules in the annotations are applied by the query that reads it, not here.
 */
package com.torvevio.nebula.europa.sdk.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 数据视图分页查询的条件
 */
@ApiModel(description = "数据视图分页查询的条件")
public class EuropaInfoDto {

	@ApiModelProperty("租户编号（由服务端按当前租户设定）")
	private String tenantCode;

	@ApiModelProperty("数据视图业务编号（精确匹配）")
	private String code;

	@ApiModelProperty("数据视图中文名（模糊匹配）")
	private String name;

	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
