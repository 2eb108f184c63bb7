/*
 * Maps one tenant-scoped role to a row of the engine_role table, holding its code, name, type,
 * status, system flag, default page, optional validity window and a parent/children tree of roles.
 * The unique index on role_code with tenant_code lets the same code repeat across tenants but not
 * within one. Both tree ends load lazily.
 */
package com.torvevio.nebula.rbac.local.entity;

import com.torvevio.nebula.common.entity.TenantOpEntity;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Generated equals and hashCode skip parent and children, so comparing or hashing a role never
 * loads the lazy relations or walks the tree; with callSuper false, inherited fields are ignored
 * too.
 */
@ApiModel(value = "RoleEntity", description = "柯伊博表单引擎用户角色信息(带租户维度)")
@Entity
@Table(name = "engine_role", indexes = {
	@Index(name = "engine_role_uq1", columnList = "role_code,tenant_code", unique = true),
	@Index(name = "engine_role_idx1", columnList = "modify_time,id", unique = false)
})
@Getter
@Setter
@EqualsAndHashCode(callSuper = false, exclude = {"parent", "children"})
public class RoleEntity extends TenantOpEntity {

	private static final long serialVersionUID = -4750396018968101826L;

	// Defaults to an empty string rather than null, matching the not-null column for instances
	// built without a code.
	@Column(name = "role_code", nullable = false, columnDefinition = "VARCHAR2(64)")
	@ApiModelProperty(name = "roleCode", value = "角色的业务编号，租户中唯一存在", required = true)
	private String roleCode = "";

	@ApiModelProperty(name = "role_name", value = "角色名称（中文说明）", required = true)
	@Column(name = "role_name", nullable = false, columnDefinition = "VARCHAR2(64)")
	private String roleName = "";

	@ApiModelProperty(name = "roleType", value = "角色类型编号 T001：业务角色 T002：管理角色", required = true)
	@Column(name = "role_type", columnDefinition = "VARCHAR2(64)")
	private String roleType = "";

	// New roles start with status 1.
	@ApiModelProperty(name = "tstatus", value = "状态 1正常, 0禁用.", required = true)
	@Column(name = "tstatus", nullable = false, columnDefinition = "INT")
	private Integer tstatus = 1;

	// Starts false, so a role is not treated as a system role unless set.
	@ApiModelProperty(name = "isDeny", value = "是否系统角色，如果是系统角色就不允许操作者删除", required = true)
	@Column(name = "is_deny", nullable = false, columnDefinition = "VARCHAR2(2)")
	private Boolean isDeny = false;

	@ApiModelProperty(name = "defaultUrl", value = "角色后默认页面跳转路径")
	@Column(name = "default_url", length = 512, columnDefinition = "VARCHAR2(512)")
	private String defaultUrl;

	@ApiModelProperty(name = "comment", value = "备注.角色信息说明，备注信息不用填写，但是至少需要在写操作时传入空字符串", required = false)
	@Column(name = "comment_desc", length = 64, nullable = true, columnDefinition = "VARCHAR2(64)")
	private String comment = "";

	// JSON output and input use this pattern in GMT+8, while DateTimeFormat applies the same
	// pattern when binding request parameters.
	@ApiModelProperty(name = "validStartTime", value = "有效期始（可以不填写），如果填写那么只有状态正确且进入时间限制的角色会生效", required = false)
	@JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@Column(name = "valid_start_time", nullable = true, columnDefinition = "DATE")
	private Date validStartTime;

	@ApiModelProperty(name = "validEndTime", value = "有效期止（可以不填写），如果填写那么只有状态正确且没有进入时间限制的角色会生效", required = false)
	@JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@Column(name = "valid_end_time", nullable = true, columnDefinition = "DATE")
	private Date validEndTime;

	// Owning side of the tree: parent_id is written from this field, and a role with no parent is
	// a root.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "parent_id", columnDefinition = "VARCHAR2(255)")
	@ApiModelProperty(name = "parent", value = "角色的父级")
	private RoleEntity parent;

	// Inverse side mapped by parent, so adding to this set alone never changes parent_id; set the
	// child's parent instead.
	@OrderBy("createTime desc")
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "parent")
	@ApiModelProperty("角色下级")
	private Set<RoleEntity> children;

}
