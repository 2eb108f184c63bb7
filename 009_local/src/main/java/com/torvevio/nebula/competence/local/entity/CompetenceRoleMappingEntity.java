/*
 * Persists one grant of a competence to a role code in engine_role_com_mapping, as one row per
 * pair. This entity owns CompetenceEntity's roleMappings. The competence is a required many-to-one
 * on competence_id, and the role is a required plain code string. The index on competence_id,
 * tenant_code and role_code serves lookups of a competence's roles within a tenant.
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
 */
@ApiModel(
    value = "CompetenceRoleMappingEntity",
    description = "系统功能信息和角色信息的绑定，之数据持久层描述"
)
@Entity
@Table(
    name = "engine_role_com_mapping",
    indexes = {
        @Index(name = "engine_r_c_m_idx1", columnList = "competence_id , tenant_code , role_code")
    }
)
public class CompetenceRoleMappingEntity extends TenantEntity {

    private static final long serialVersionUID = 6991312600523816800L;

    // Lazy fetch means the competence is loaded only when first accessed. To grant a role, set
    // this field and save the mapping.
    @ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "competence_id", nullable = false)
	private CompetenceEntity competence;

    /** 绑定的角色编码 */
    @ApiModelProperty(name = "roleCode", value = "菜单对应的角色信息 ")
    @Column(name = "role_code", nullable = false, columnDefinition = "VARCHAR2(64)")
    private String roleCode;

	public CompetenceEntity getCompetence() {
		return competence;
	}

	public void setCompetence(CompetenceEntity competence) {
		this.competence = competence;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}
}
