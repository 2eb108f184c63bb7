/*
 * Persists one binding between a button and a role code, as one row per pair in
 * engine_role_button_mapping. The button is a required many-to-one on button_id. The role is a
 * required plain code string, not an entity reference. The index on button_id, tenant_code and
 * role_code serves lookups of a button's roles within a tenant.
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
 */
@ApiModel(
    value = "ButtonRoleMappingEntity",
    description = "系统中的按钮信息和角色信息的绑定，之数据持久层描述"
)
@Entity
@Table(
    name = "engine_role_button_mapping",
    indexes = {
        @Index(name = "engine_role_b_m_idx1", columnList = "button_id , tenant_code , role_code")
    }
)
public class ButtonRoleMappingEntity extends TenantEntity {

    private static final long serialVersionUID = 6991312600523816800L;

    // Lazy fetch means the button is loaded only when first accessed, so reading its fields may
    // need an open persistence session. This is the side that writes button_id.
    @ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "button_id", nullable = false)
	private ButtonEntity button;

    /** 绑定的角色编码 */
    @ApiModelProperty(name = "roleCode", value = "菜单对应的角色信息 ")
    @Column(name = "role_code", nullable = false, columnDefinition = "VARCHAR2(64)")
    private String roleCode;

	public ButtonEntity getButton() {
		return button;
	}

	public void setButton(ButtonEntity button) {
		this.button = button;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}
}
