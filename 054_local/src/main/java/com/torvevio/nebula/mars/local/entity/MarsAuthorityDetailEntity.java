/*
 * Maps one row of engine_mars_authority_detail, which records a single chosen selection item of a
 * MarsAuthorityEntity. The id comes from UuidEntity. The chosen values and their display names are
 * kept as raw comma-joined strings, and callers do any splitting or type conversion. The link back
 * to the owning authority is loaded lazily.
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
 * This side holds the mars_authority_id join column, so it owns the relation, and a detail row
 * cannot be stored without an authority.
 */
@ApiModel(value = "MarsAuthorityDetailEntity", description = "某个数据权限已选定的某条具体数据权限项目")
@Entity
@Table(name = "engine_mars_authority_detail")
public class MarsAuthorityDetailEntity extends UuidEntity {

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
	 * 数据权限选择项已选择的值描述信息（未经过具体class转换的）,多个以“,”分割，如果是动态值，则这里可以不保存数值
	 */
	@ApiModelProperty(name = "selectModeValueNames", value = "数据权限选择项已选择的值描述信息（未经过具体class转换的）,多个以“,”分割，如果是动态值，则这里可以不保存数值")
	@Column(name = "select_mode_value_names", length = 1024, nullable = true, columnDefinition = "varchar(1024) COMMENT '数据权限选择项已选择的值描述信息（未经过具体class转换的）,多个以“,”分割，如果是动态值，则这里可以不保存数值'")
	private String selectModeValueNames;

	/**
	 * Because fetch is LAZY, the returned object may be a proxy whose fields load on first access,
	 * which needs an open persistence context.
	 */
	public MarsAuthorityEntity getMarsAuthority() {
		return marsAuthority;
	}

	public void setMarsAuthority(MarsAuthorityEntity marsAuthority) {
		this.marsAuthority = marsAuthority;
	}

	/**
	 * The column is NOT NULL, so a detail saved with no group code is rejected on insert.
	 */
	public String getSelectModeGroupCode() {
		return selectModeGroupCode;
	}

	public void setSelectModeGroupCode(String selectModeGroupCode) {
		this.selectModeGroupCode = selectModeGroupCode;
	}

	/**
	 * Also NOT NULL in the table; together with the group code it says which selection mode the
	 * values belong to.
	 */
	public String getSelectModeKey() {
		return selectModeKey;
	}

	public void setSelectModeKey(String selectModeKey) {
		this.selectModeKey = selectModeKey;
	}

	/**
	 * Returns the stored text as is, for example "a,b,c" for three values. It may be null, since
	 * the column is nullable and dynamic values need not be stored. The whole joined string must
	 * fit in 1024 characters.
	 */
	public String getSelectModeValues() {
		return selectModeValues;
	}

	public void setSelectModeValues(String selectModeValues) {
		this.selectModeValues = selectModeValues;
	}

	/**
	 * Nullable and limited to 1024 characters like the values column, and returned without any
	 * splitting.
	 */
	public String getSelectModeValueNames() {
		return selectModeValueNames;
	}

	public void setSelectModeValueNames(String selectModeValueNames) {
		this.selectModeValueNames = selectModeValueNames;
	}

}
