/*
 * JPA entity for table engine_mars_authority_excluded_field_detail, with one row per field code
 * hidden from view under a data-permission setting. Its repository finds rows either by authority
 * id or, through a join, by the authority's code.
 */
package com.torvevio.nebula.mars.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * <p>
 * Description:某个数据权限设定中已被排除显示的字段信息
 * </p>
 * 
 */
@ApiModel(value = "MarsAuthorityExcludedFieldDetailEntity", description = "某个数据权限设定中已被排除显示的字段信息")
@Entity
@Table(name = "engine_mars_authority_excluded_field_detail")
public class MarsAuthorityExcludedFieldDetailEntity extends UuidEntity {

	private static final long serialVersionUID = -7501978302245055004L;
	/**
	 * 对应的数据权限设定
	 */
	@ApiModelProperty(name = "marsAuthority", value = "对应的数据权限设定", required = true)
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = MarsAuthorityEntity.class)
	@JoinColumn(name = "mars_authority_id", nullable = false, columnDefinition = "varchar(255) COMMENT '对应的数据权限设定'")
	private MarsAuthorityEntity marsAuthority;
	/**
	 * 已被排除显示的字段业务编号
	 */
	@ApiModelProperty(name = "excludedField", value = "已被排除显示的字段业务编号")
	@Column(name = "excluded_field", length = 225, nullable = false, columnDefinition = "varchar(225) COMMENT '已被排除显示的字段业务编号'")
	private String excludedField;
	
	/**
	 * The association is lazy and the join column is non-null. It must be set before saving, and
	 * reading it outside a session needs the fetch join used by the code lookup.
	 */
	public MarsAuthorityEntity getMarsAuthority() {
		return marsAuthority;
	}
	public void setMarsAuthority(MarsAuthorityEntity marsAuthority) {
		this.marsAuthority = marsAuthority;
	}
	/**
	 * Returns the field's business code; the column is non-null and holds up to 225 characters.
	 */
	public String getExcludedField() {
		return excludedField;
	}
	public void setExcludedField(String excludedField) {
		this.excludedField = excludedField;
	}
	
	

}
