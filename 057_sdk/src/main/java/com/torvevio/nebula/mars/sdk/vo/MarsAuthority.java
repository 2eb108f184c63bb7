/*
 * Read model of a data-authority setting returned to callers, extending TenantOpVo for tenant and
 * operator fields. Compared with MarsAuthorityEntity, it holds scopeValues as an array, detail
 * items as MarsAuthorityDetail values and excluded-field details, and it has no defaultScope.
 * Compared with MarsAuthorityDto, it adds status and does not declare id itself.
 */
package com.torvevio.nebula.mars.sdk.vo;

import com.torvevio.nebula.common.vo.TenantOpVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

/**
 * 数据权限设定信息（某一个列表的某一种业务范围下的数据权限）
 */
@ApiModel(value = "MarsAuthority", description = "数据权限设定信息")
public class MarsAuthority extends TenantOpVo {

	/**
	 * Fixed so serialized instances stay compatible; changing it breaks reading earlier forms.
	 */
	private static final long serialVersionUID = 3340165917427541392L;

	@ApiModelProperty(name = "code", value = "数据权限业务编号（租户内唯一）", required = true)
	private String code;

	@ApiModelProperty(name = "name", value = "数据权限名称", required = true)
	private String name;

	@ApiModelProperty(name = "listCode", value = "数据权限绑定的列表页面项编号", required = true)
	private String listCode;

	@ApiModelProperty(name = "listName", value = "数据权限绑定的列表页面项名称")
	private String listName;

	@ApiModelProperty(name = "competenceCode", value = "数据权限绑定的功能业务编号", required = true)
	private String competenceCode;

	@ApiModelProperty(name = "competenceName", value = "数据权限绑定的功能名称")
	private String competenceName;

	@ApiModelProperty(name = "scopeKey", value = "业务范围注册器的key（SelectScopeRegister.scopeKey）", required = true)
	private String scopeKey;

	/**
	 * Unlike in MarsAuthorityDto, this field is not marked required, so readers should expect null
	 * or an empty array.
	 */
	@ApiModelProperty(name = "scopeValues", value = "业务范围的选定值")
	private String[] scopeValues;

	/**
	 * Boxed Integer; the entity column is non-null, yet this bean can still carry null when built
	 * by hand.
	 */
	@ApiModelProperty(name = "status", value = "状态：1有效；0无效")
	private Integer status;

	/**
	 * The element type is the VO MarsAuthorityDetail, not the entity; set semantics follow its
	 * equals and hashCode.
	 */
	@ApiModelProperty(name = "marsSelectDetails", value = "已选定的数据权限项目")
	private Set<MarsAuthorityDetail> marsSelectDetails;

	@ApiModelProperty(name = "excludedFieldDetails", value = "已被排除显示的字段信息")
	private Set<MarsAuthorityExcludedFieldDetail> excludedFieldDetails;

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

	public String getListCode() {
		return listCode;
	}

	public void setListCode(String listCode) {
		this.listCode = listCode;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public String getCompetenceCode() {
		return competenceCode;
	}

	public void setCompetenceCode(String competenceCode) {
		this.competenceCode = competenceCode;
	}

	public String getCompetenceName() {
		return competenceName;
	}

	public void setCompetenceName(String competenceName) {
		this.competenceName = competenceName;
	}

	public String getScopeKey() {
		return scopeKey;
	}

	public void setScopeKey(String scopeKey) {
		this.scopeKey = scopeKey;
	}

	/**
	 * Returns the stored array itself rather than a copy.
	 */
	public String[] getScopeValues() {
		return scopeValues;
	}

	public void setScopeValues(String[] scopeValues) {
		this.scopeValues = scopeValues;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Set<MarsAuthorityDetail> getMarsSelectDetails() {
		return marsSelectDetails;
	}

	/**
	 * Stores the given set as is, so later changes to that set show here.
	 */
	public void setMarsSelectDetails(Set<MarsAuthorityDetail> marsSelectDetails) {
		this.marsSelectDetails = marsSelectDetails;
	}

	public Set<MarsAuthorityExcludedFieldDetail> getExcludedFieldDetails() {
		return excludedFieldDetails;
	}

	public void setExcludedFieldDetails(Set<MarsAuthorityExcludedFieldDetail> excludedFieldDetails) {
		this.excludedFieldDetails = excludedFieldDetails;
	}
}
