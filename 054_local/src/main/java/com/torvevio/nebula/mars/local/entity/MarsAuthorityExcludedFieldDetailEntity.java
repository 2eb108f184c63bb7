/*
 * Maps one row of engine_mars_authority_excluded_field_detail, which names one field hidden from
 * display under a given MarsAuthorityEntity. An authority with several hidden fields has one row
 * per field, each pointing back through the lazily loaded mars_authority_id link. The id comes
 * from UuidEntity.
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
 * Holds the join column, so this side owns the relation, and a row cannot be saved without its
 * authority.
 */
@ApiModel(value = "MarsAuthorityExcludedFieldDetailEntity", description = "某个数据权限设定中已被排除显示的字段信息")
@Entity
@Table(name = "engine_mars_authority_excluded_field_detail")
public class MarsAuthorityExcludedFieldDetailEntity extends UuidEntity {

	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = -7501978302245055004L;

	/**
	 * 对应的数据权限设定
	 */
	@ApiModelProperty(name = "marsAuthority", value = "对应的数据权限设定", required = true)
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = MarsAuthorityEntity.class)
	@JoinColumn(name="mars_authority_id", nullable = false, columnDefinition = "varchar(255) COMMENT '对应的数据权限设定'")
	private MarsAuthorityEntity marsAuthority;

	/**
	 * 已被排除显示的字段业务编号
	 */
	@ApiModelProperty(name = "excludedField", value = "已被排除显示的字段业务编号")
	@Column(name = "excluded_field", length = 225, nullable = false, columnDefinition = "varchar(225) COMMENT '已被排除显示的字段业务编号'")
	private String excludedField;

	/**
	 * 参考的中文，可以有也可以没有，主要就是用来做显示
	 */
	@ApiModelProperty(name = "excludedFieldName", value = "参考的中文，可以有也可以没有，主要就是用来做显示")
	@Column(name = "excluded_field_name", length = 225, nullable = true, columnDefinition = "varchar(225) COMMENT '参考的中文，可以有也可以没有，主要就是用来做显示'")
	private String excludedFieldName;

	/**
	 * Fetch is LAZY, so the returned authority may be an uninitialised proxy until it is read
	 * inside a persistence context.
	 */
	public MarsAuthorityEntity getMarsAuthority() {
		return marsAuthority;
	}

	public void setMarsAuthority(MarsAuthorityEntity marsAuthority) {
		this.marsAuthority = marsAuthority;
	}

	/**
	 * Required: the column is NOT NULL and limited to 225 characters, so a row with no field code
	 * fails on insert.
	 */
	public String getExcludedField() {
		return excludedField;
	}

	public void setExcludedField(String excludedField) {
		this.excludedField = excludedField;
	}

	/**
	 * Optional text used only for display, and null is allowed.
	 */
	public String getExcludedFieldName() {
		return excludedFieldName;
	}

	public void setExcludedFieldName(String excludedFieldName) {
		this.excludedFieldName = excludedFieldName;
	}

}
