/*
 * Applies the same tenant code mapping as TenantEntity, but on top of UuidOpEntity.
 */
package com.torvevio.nebula.common.entity;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 基础实体的定义层类。
 */
@MappedSuperclass
public abstract class TenantOpEntity extends UuidOpEntity {

	private static final long serialVersionUID = -3389015195081491811L;

	/**
	 * 当前数据所属的租户编号
	 */
	@ApiModelProperty(name = "tenantCode", value = "租户编号", required = true)
	@Column(name = "tenant_code", nullable = false, columnDefinition = "varchar(64)")
	private String tenantCode;

	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}
}
