/*
 * Abstract JPA mapped superclass that adds a required tenant code column to the UUID-keyed
 * UuidEntity, so each subclass table records the tenant that owns a row.
 */
package com.torvevio.nebula.common.entity;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 基础实体的定义层类。用于继承需要做租户隔离的数据库实体，该类从UuidEntity派生，表示这是一个
 * 使用UUID做为唯一主键的多租户数据库实体
 */
@MappedSuperclass
public abstract class TenantEntity extends UuidEntity {

	private static final long serialVersionUID = -3389015195081491811L;

	/**
	 * 当前数据所属的租户编号
	 */
	@ApiModelProperty(name = "tenantCode", value = "租户编号", required = true)
	@Column(name = "tenant_code", nullable = false, columnDefinition = "VARCHAR2(64)")
	private String tenantCode;

	public String getTenantCode() {
		return tenantCode;
	}

	/**
	 * The column is mapped non-null with a 64-character definition, so a tenant code must be set
	 * before the entity is persisted.
	 */
	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}
}
