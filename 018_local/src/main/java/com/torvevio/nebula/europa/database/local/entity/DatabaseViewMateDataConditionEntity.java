/*
 * Maps one condition that is fixed in a data view's SQL to a row of
 * engine_europa_databaseview_matedata_condition. Each row owns its required link to a
 * DatabaseViewEntity and records the parameter name, an optional value as a string, the Java type
 * name, the binding source and a nullable flag. The unique index on data_view and param_name
 * allows only one condition per parameter name for each view. Inserting a second "userId" for the
 * same view violates that index.
 */
package com.torvevio.nebula.europa.database.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 基于数据库查询的数据视图，对应的基于数据库SQL固定设定的查询条件描述（包括字段的查询条件由哪些方式进行传入等信息）
 */
@Entity
@Table(name = "engine_europa_databaseview_matedata_condition", indexes = {
		@Index(columnList = "data_view,param_name", unique = true) })
@org.hibernate.annotations.Table(appliesTo = "engine_europa_databaseview_matedata_condition", comment = "基于数据库查询的数据视图，对应的基于数据库SQL固定设定的查询条件描述（包括字段的查询条件由哪些方式进行传入等信息）")
public class DatabaseViewMateDataConditionEntity extends UuidEntity {

	private static final long serialVersionUID = 8169758355009320130L;

	/**
	 * 对应的数据库查询视图
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "data_view", nullable = false, columnDefinition = "varchar(255) COMMENT '对应的数据库查询视图'")
	private DatabaseViewEntity dataView;

	/**
	 * 参数名（英文），参数名由分析SQL语句时提取。
	 */
	@Column(name = "param_name", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '参数名（英文），参数名由分析SQL语句时提取。'")
	private String paramName;

	/**
	 * 可能有前端传入的固定值（的字符串表达）
	 */
	@Column(name = "param_value", length = 512, nullable = true, columnDefinition = "varchar(512) COMMENT '可能有前端传入的固定值（的字符串表达）'")
	private String paramValue;

	/**
	 * 参数类型，支持：java.lang.String，java.util.Date，和java八大基础类型
	 */
	@Column(name = "value_type", nullable = false, columnDefinition = "varchar(255) COMMENT '参数类型，支持：java.lang.String，java.util.Date，和java八大基础类型'")
	private String valueType;

	/**
	 * 参数值绑定来源，该值并不固定，由上层服务自行实现（详情参见ParameterValueBindingStrategy策略）
	 */
	@Column(name = "value_bind_type", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '参数值绑定来源，该值并不固定，由上层服务自行实现（详情参见ParameterValueBindingStrategy策略）'")
	private String valueBindType;

	/**
	 * 该参数和绑定值是否可以不存在，一般来说都是false
	 */
	@Column(name = "nullable", nullable = true, columnDefinition = "BIT(1) COMMENT '该参数和绑定值是否可以不存在，一般来说都是false'")
	private Boolean nullable;

	public DatabaseViewEntity getDataView() {
		return dataView;
	}

	public void setDataView(DatabaseViewEntity dataView) {
		this.dataView = dataView;
	}

	// Together with dataView, the value forms the unique key, so renaming a parameter to a name
	// already used in the same view fails at flush.
	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	// Stored as a type name string of at most 255 characters; this entity does not check it
	// against the supported types.
	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getValueBindType() {
		return valueBindType;
	}

	public void setValueBindType(String valueBindType) {
		this.valueBindType = valueBindType;
	}

	// Optional string of up to 512 characters; conversion to valueType is left to callers.
	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	// Maps a missing value to false, so a NULL column or a never-set field reads as false, never
	// null. For example, after setNullable(null) the getter returns false but the column is still
	// written as NULL. Callers can unbox the result without a null check.
	public Boolean getNullable() {
		return nullable == null ? false : nullable;
	}

	public void setNullable(Boolean nullable) {
		this.nullable = nullable;
	}
}
