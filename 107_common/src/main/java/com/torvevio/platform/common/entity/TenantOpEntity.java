/*
 * Mapped superclass that adds a required tenant_code column to entities built on UuidOpEntity; it
 * has no table of its own.
 */
package com.torvevio.platform.common.entity;

import com.torvevio.platform.saturn.engine.annotation.SaturnColumn;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 租户操作审计实体
 */
@MappedSuperclass
public abstract class TenantOpEntity extends UuidOpEntity {

  private static final long serialVersionUID = -3389015195081491811L;

  /**
   * Nothing here sets the value, and nullable = false with varchar(64) means each row must carry a
   * tenant code of at most 64 characters.
   */
  @ApiModelProperty(name = "tenantCode", value = "租户编号", required = true)
  @SaturnColumn(description = "租户编号")
  @Column(name = "tenant_code", nullable = false, columnDefinition = ("varchar(64) COMMENT '租户编号'"))
  private String tenantCode;

  public String getTenantCode() {
    return tenantCode;
  }

  public void setTenantCode(String tenantCode) {
    this.tenantCode = tenantCode;
  }

}
