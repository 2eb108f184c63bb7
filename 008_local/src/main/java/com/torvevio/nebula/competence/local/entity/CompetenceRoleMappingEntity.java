/*
 * Maps one row of engine_role_competence_mapping, which binds a competence to a role code and has
 * the same shape as the button-role mapping. It is the owning side of
 * CompetenceEntity.roleMappings, so each binding is stored through this entity.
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
 * 系统功能信息和角色信息的绑定，之数据持久层描述
 * <p>继承于
 * <ul><li>{@link TenantEntity}
 *
 */
@ApiModel(value = "CompetenceRoleMappingEntity", description = "系统功能信息和角色信息的绑定，之数据持久层描述")
@Entity
@Table(name = "engine_role_competence_mapping", indexes = {
    @Index(columnList = "competence_id , tenant_code , role_code")})
public class CompetenceRoleMappingEntity extends TenantEntity {
  private static final long serialVersionUID = 6991312600523816800L;

  /**
   * 绑定的功能信息
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "competence_id", nullable = false)
  private CompetenceEntity competence;

  /**
   * 菜单对应的角色信息
   */
  @ApiModelProperty(name = "roleCode", value = "菜单对应的角色信息 ")
  @Column(name = "role_code", nullable = false, columnDefinition = "varchar(64) COMMENT '菜单对应的角色信息 '")
  private String roleCode;

  // The competence is fetched lazily and loads only on access, which needs an open persistence
  // context.
  public CompetenceEntity getCompetence() {
    return competence;
  }

  // competence_id is not nullable, so set this before persisting. Adding the mapping only to
  // CompetenceEntity.roleMappings does not write the column.
  public void setCompetence(CompetenceEntity competence) {
    this.competence = competence;
  }

  public String getRoleCode() {
    return roleCode;
  }

  // role_code is not nullable and is declared as varchar(64).
  public void setRoleCode(String roleCode) {
    this.roleCode = roleCode;
  }
}
