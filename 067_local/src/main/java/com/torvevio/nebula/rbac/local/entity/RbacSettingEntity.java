/*
 * Maps the stored back-office RBAC settings row, extending UuidEntity. It holds four integer
 * codes; each code chooses the cardinality between users and roles, or between roles and groups,
 * organisations and positions. The class only carries state and applies no rule.
 */
package com.torvevio.nebula.rbac.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;

/**
 * 后台系统设置
 *
 */
public class RbacSettingEntity extends UuidEntity {
	private static final long serialVersionUID = 2662751725141467991L;

	/**
	 * All four codes use the same 0 to 3 scale. Each column is declared NOT NULL with a database
	 * default of 0. The Java field is a nullable Integer, and the setters accept any value, so any
	 * range check has to happen in the callers.
	 */
	@ApiModelProperty(value = "用户和角色的关系 0：多对多，1：多对一，2：一对多，3：一对一")
    @Column(name = "user_role_relation", nullable = false, columnDefinition = "int(11) default 0 COMMENT '用户和角色的关系 0：多对多，1：多对一，2：一对多，3：一对一'")
    private Integer userRoleRelation;
	
	@ApiModelProperty(value = "角色和分组的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	@Column(name = "role_group_relation", nullable = false, columnDefinition = "int(11) default 0 COMMENT '角色和分组的关系 0：多对多，1：多对一，2：一对多，3：一对一'")
    private Integer roleGroupRelation;
	
	@ApiModelProperty(value = "角色和组织机构的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	@Column(name = "role_org_relation", nullable = false, columnDefinition = "int(11) default 0 COMMENT '角色和组织机构的关系 0：多对多，1：多对一，2：一对多，3：一对一'")
    private Integer roleOrgRelation;
	
	@ApiModelProperty(value = "角色和岗位的关系 0：多对多，1：多对一，2：一对多，3：一对一")
	@Column(name = "role_position_relation", nullable = false, columnDefinition = "int(11) default 0 COMMENT '角色和岗位的关系 0：多对多，1：多对一，2：一对多，3：一对一'")
    private Integer rolePositionRelation;

	public Integer getUserRoleRelation() {
		return userRoleRelation;
	}

	public void setUserRoleRelation(Integer userRoleRelation) {
		this.userRoleRelation = userRoleRelation;
	}

	public Integer getRoleGroupRelation() {
		return roleGroupRelation;
	}

	public void setRoleGroupRelation(Integer roleGroupRelation) {
		this.roleGroupRelation = roleGroupRelation;
	}

	public Integer getRoleOrgRelation() {
		return roleOrgRelation;
	}

	public void setRoleOrgRelation(Integer roleOrgRelation) {
		this.roleOrgRelation = roleOrgRelation;
	}

	public Integer getRolePositionRelation() {
		return rolePositionRelation;
	}

	public void setRolePositionRelation(Integer rolePositionRelation) {
		this.rolePositionRelation = rolePositionRelation;
	}
}
