/*
 * JPA entity for table engine_mars_authority_detail, where each row records one chosen selection
 * for a data-permission setting. It links to its MarsAuthorityEntity many-to-one and stores a
 * group code, a select-mode key and a raw value string. MarsAuthorityDetailRepository loads these
 * rows by authority id and deletes them in bulk by the same id.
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
 * Description: 某个数据权限已选定的某条具体数据权限项目
 * </p>
 * 
 */
@ApiModel(value = "MarsAuthorityDetailEntity", description = "某个数据权限已选定的某条具体数据权限项目")
@Entity
@Table(name = "engine_mars_authority_detail")
public class MarsAuthorityDetailEntity extends UuidEntity {

	private static final long serialVersionUID = -7501978302245055004L;
	/**
	 * 对应的数据权限设定
	 */
	@ApiModelProperty(name = "marsAuthority", value = "对应的数据权限设定", required = true)
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = MarsAuthorityEntity.class)
	@JoinColumn(name = "mars_authority_id", nullable = false, columnDefinition = "varchar(255) COMMENT '对应的数据权限设定'")
	private MarsAuthorityEntity marsAuthority;
	/**
	 * 数据权限选择项已确定的“分组编号”
	 */
	@ApiModelProperty(name = "selectModeGroupCode", value = "数据权限选择项已确定的“分组编号”")
	@Column(name = "select_mode_group_code", length = 225, nullable = false, columnDefinition = "varchar(225) COMMENT '数据权限选择项已确定的“分组编号”'")
	private String selectModeGroupCode;
	/**
	 * 数据权限选择项已确定的“选择方式key”信息
	 */
	@ApiModelProperty(name = "selectModeKey", value = "数据权限选择项已确定的“选择方式key”信息")
	@Column(name = "select_mode_key", length = 225, nullable = false, columnDefinition = "varchar(225) COMMENT '数据权限选择项已确定的“选择方式key”信息'")
	private String selectModeKey;
	/**
	 * 数据权限选择项已选择的值信息（未经过具体class转换的）,多个以“,”分割，如果是动态值，则这里可以不保存数值
	 */
	@ApiModelProperty(name = "selectModeValues", value = "数据权限选择项已选择的值信息（未经过具体class转换的）,多个以“,”分割，如果是动态值，则这里可以不保存数值")
	@Column(name = "select_mode_values", length = 1024, nullable = true, columnDefinition = "varchar(1024) COMMENT '数据权限选择项已选择的值信息（未经过具体class转换的）,多个以“,”分割，如果是动态值，则这里可以不保存数值'")
	private String selectModeValues;
	
	/**
	 * The association is lazy, so the returned authority is only loaded on first access and needs
	 * an open persistence session at that point.
	 */
	public MarsAuthorityEntity getMarsAuthority() {
		return marsAuthority;
	}
	/**
	 * The join column is non-null, so this must be set before the row is persisted.
	 */
	public void setMarsAuthority(MarsAuthorityEntity marsAuthority) {
		this.marsAuthority = marsAuthority;
	}
	/**
	 * The setter does no length check, and the column allows at most 225 characters; the column is
	 * non-null, so a value is required before saving.
	 */
	public String getSelectModeGroupCode() {
		return selectModeGroupCode;
	}
	public void setSelectModeGroupCode(String selectModeGroupCode) {
		this.selectModeGroupCode = selectModeGroupCode;
	}
	/**
	 * The column has the same non-null, 225-character rule as the group code.
	 */
	public String getSelectModeKey() {
		return selectModeKey;
	}
	public void setSelectModeKey(String selectModeKey) {
		this.selectModeKey = selectModeKey;
	}
	/**
	 * Callers split on ',' to get the separate values, so "a,b" yields two. Null is allowed by the
	 * nullable column, and the column holds at most 1024 characters in total.
	 */
	public String getSelectModeValues() {
		return selectModeValues;
	}
	public void setSelectModeValues(String selectModeValues) {
		this.selectModeValues = selectModeValues;
	}
	
	

}
