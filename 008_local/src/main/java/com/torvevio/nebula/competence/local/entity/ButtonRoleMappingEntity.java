/*
 * Maps one row of engine_role_button_mapping, which binds a button to a role code and inherits
 * tenant fields from TenantEntity. The table index leads with button_id, then tenant_code and
 * role_code, which suits lookups that start from a button and narrow by tenant and role.
 */
package com.torvevio.nebula.competence.local.entity;

import com.torvevio.nebula.common.entity.TenantEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 系统中的按钮信息和角色信息的绑定，之数据持久层描述
 * <p>继承于
 * <ul><li>{@link TenantEntity}
 *
 */
@ApiModel(value = "ButtonRoleMappingEntity", description = "系统中的按钮信息和角色信息的绑定，之数据持久层描述")
@Entity
@Table(name = "engine_role_button_mapping", indexes = {
    @Index(columnList = "button_id , tenant_code , role_code")})
public class ButtonRoleMappingEntity extends TenantEntity {
  private static final long serialVersionUID = 6991312600523816800L;

  /**
   * 绑定的按钮信息
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "button_id", nullable = false)
  private ButtonEntity button;

  /**
   * 菜单对应的角色信息
   */
  @ApiModelProperty(name = "roleCode", value = "菜单对应的角色信息 ")
  @Column(name = "role_code", nullable = false, columnDefinition = "varchar(64) COMMENT '菜单对应的角色信息 '")
  private String roleCode;

  // The button is fetched lazily, so reading its fields beyond the identifier needs an open
  // persistence context.
  public ButtonEntity getButton() {
    return button;
  }

  // button_id is declared not nullable, so a button must be set before the row is persisted.
  public void setButton(ButtonEntity button) {
    this.button = button;
  }

  public String getRoleCode() {
    return roleCode;
  }

  // role_code is not nullable and is declared as varchar(64).
  public void setRoleCode(String roleCode) {
    this.roleCode = roleCode;
  }
}
