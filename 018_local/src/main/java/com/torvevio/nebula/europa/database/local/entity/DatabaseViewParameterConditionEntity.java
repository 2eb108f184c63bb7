/*
 * Maps one user-defined query condition of a database-backed data view to its own table row,
 * linked many-to-one to the owning DatabaseViewEntity through the non-null data_view column. Each
 * row records which SQL parameter the condition fills and how its value is bound and typed. For
 * dynamic conditions it also records the table alias, table, field and operator it targets, plus
 * display settings for the list page. A unique index on data_view and param_name lets a view hold
 * at most one condition per parameter name. The class only holds state, read and written through
 * plain getters and setters.
 */
package com.torvevio.nebula.europa.database.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 基于数据库查询的数据视图，对应的查询条件字段描述
 *
 */
@Entity
@Table(name = "engine_europa_databaseview_parameter_condition", indexes = { @Index(columnList = "data_view , param_name", unique = true) })
@org.hibernate.annotations.Table(appliesTo = "engine_europa_databaseview_parameter_condition", comment = "基于数据库查询的数据视图，对应的用户设定的查询条件字段描述（包括字段的查询条件由哪些方式进行传入）")
public class DatabaseViewParameterConditionEntity extends UuidEntity {

	private static final long serialVersionUID = -7429253225741078856L;

	// Loaded lazily, so the view is fetched only when first read; in Hibernate, reading it after
	// the persistence session has closed can fail with a lazy-initialization error.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "data_view", nullable = false, columnDefinition = "varchar(255) COMMENT '对应的数据库查询视图'")
	private DatabaseViewEntity dataView;

	// Together with the owning view this forms the unique key, so the database rejects a second
	// condition with the same name for the same view; limited to 64 characters.
	@ApiModelProperty("参数名（英文），参数名由分析SQL语句时提取。")
	@Column(name = "param_name", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '参数名（英文），参数名由分析SQL语句时提取。'")
	private String paramName;

	@ApiModelProperty("查询条件的中文说明，例如：创建时间起；再例如：创建时间止")
	@Column(name = "condition_name", length = 256, nullable = false, columnDefinition = "varchar(256) COMMENT '查询条件的中文说明，例如：创建时间起；再例如：创建时间止'")
	private String conditionName;

	// Kept as a free string of up to 64 characters rather than an enum, so adding a binding source
	// needs no schema change here.
	@ApiModelProperty("参数值绑定来源（控件），该值并不固定，由上层服务自行实现（详情参见ParameterValueBindingStrategy策略）")
	@Column(name = "value_bind_type", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '参数值绑定来源，该值并不固定，由上层服务自行实现（详情参见ParameterValueBindingStrategy策略）'")
	private String valueBindType;

	// Opaque to this class and nullable; stored as-is up to 1024 characters.
	@ApiModelProperty("当选择一些控件后，需要为这些控件指定各种参数，这个属性就是记录这些参数的。参数格式不固定，完全以前端设计为准")
	@Column(name = "value_bind_type_properties", length = 1024, nullable = true, columnDefinition = "varchar(1024) COMMENT '当选择一些控件后，需要为这些控件指定各种参数，这个属性就是记录这些参数的。参数格式不固定，完全以前端设计为准'")
	private String valueBindTypeProperties;
	
	// Holds a type name such as java.lang.String; its length comes only from the varchar(255)
	// column definition.
	@ApiModelProperty("参数类型，支持：java.lang.String，java.util.Date，和java八大基础类型等等")
	@Column(name = "value_type", nullable = false, columnDefinition = "varchar(255) COMMENT '参数类型，支持：java.lang.String，java.util.Date，和java八大基础类型等等'")
	private String valueType;

	// Declared not null with a 32-character limit, as are the table name and operator columns
	// below; the field name column allows 64.
	@ApiModelProperty("若resource为dynamic，那么该属性记录查询条件绑定的数据表别名")
	@Column(name = "target_alias", length = 32, nullable = false, columnDefinition = "varchar(32) COMMENT '若resource为dynamic，那么该属性记录查询条件绑定的数据表别名'")
	private String targetAlias;

	@Column(name = "target_table_name", length = 32, nullable = false, columnDefinition = "varchar(32) COMMENT '若resource为dynamic，那么该属性记录查询条件绑定的数据表名（可能没有）'")
	private String targetTableName;
	
	@Column(name = "target_field_name", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '若干resource为dynamic，那么该属性记录查询条件对应的数据库字段'")
	private String targetFieldName;

	@ApiModelProperty("若resource为dynamic，那么该属性记录查询条件的操作符类型")
	@Column(name = "target_op_type", length = 32, nullable = false, columnDefinition = "varchar(32) COMMENT '若resource为dynamic，那么该属性记录查询条件的操作符类型'")
	private String targetOpType;

	// Starts as false on newly built instances, but the column is nullable and the setter accepts
	// null, so readers must allow for null.
	@ApiModelProperty("是否主要/主控的查询条件。按照目前的页面做法，主要/主控的查询将显示在列表的上方")
	@Column(name = "main_query", nullable = true, columnDefinition = "BIT(1) COMMENT '是否主要的查询条件'")
	private Boolean mainQuery = false;
	
	// New instances start at 1, and the column default is also 1, so rows inserted by SQL that
	// omits this column get the same order.
	@ApiModelProperty("列表的上方查询框显示顺序")
	@Column(name = "show_order", nullable = true, columnDefinition = "INT(10) DEFAULT '1' COMMENT '列表的上方查询框显示顺序'")
	private Integer showOrder = 1;
	
	@ApiModelProperty("查询条件是否必填")
	@Column(name = "required", nullable = true, columnDefinition = "BIT(1) COMMENT '查询条件是否必填'")
	private Boolean required = false;
	
	// Stored as raw text up to 2000 characters; the JSON is neither parsed nor checked by this
	// class.
	@ApiModelProperty("默认值JSON字符串(前端自行定义默认值json字符串)")
	@Column(name = "default_value_json", nullable = true, columnDefinition = "varchar(2000) COMMENT '默认值JSON(前端自行定义默认值json字符串)'")
	private String defaultValueJson;
	
	// Also raw text up to 2000 characters and not interpreted by this class.
	@ApiModelProperty("多行分割符信息(前端自行定义多行分隔符字符串)")
	@Column(name = "multiline_separator_info", nullable = true, columnDefinition = "varchar(2000) COMMENT '多行分割符信息(前端自行定义多行分隔符字符串)'")	
	private String multilineSeparatorInfo;
	
	public DatabaseViewEntity getDataView() {
		return dataView;
	}

	public void setDataView(DatabaseViewEntity dataView) {
		this.dataView = dataView;
	}

	public String getValueBindTypeProperties() {
	  return valueBindTypeProperties;
	}

	public void setValueBindTypeProperties(String valueBindTypeProperties) {
	  this.valueBindTypeProperties = valueBindTypeProperties;
	}

	public String getParamName() {
	  return paramName;
	}

	public void setParamName(String paramName) {
	  this.paramName = paramName;
	}

	public String getConditionName() {
	  return conditionName;
	}

	public void setConditionName(String conditionName) {
	  this.conditionName = conditionName;
	}

	public String getTargetAlias() {
	  return targetAlias;
	}

	public void setTargetAlias(String targetAlias) {
	  this.targetAlias = targetAlias;
	}

	public String getTargetTableName() {
	  return targetTableName;
	}

	public void setTargetTableName(String targetTableName) {
	  this.targetTableName = targetTableName;
	}

	public String getTargetFieldName() {
	  return targetFieldName;
	}

	public void setTargetFieldName(String targetFieldName) {
	  this.targetFieldName = targetFieldName;
	}

	public String getValueBindType() {
		return valueBindType;
	}

	public void setValueBindType(String valueBindType) {
		this.valueBindType = valueBindType;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getTargetOpType() {
		return targetOpType;
	}

	public void setTargetOpType(String targetOpType) {
		this.targetOpType = targetOpType;
	}

	// Returns the wrapper type, so it can yield null when a stored row holds null; unboxing that
	// result directly would throw a NullPointerException, and the same applies to getShowOrder and
	// getRequired.
	public Boolean getMainQuery() {
	  return mainQuery;
	}

	public void setMainQuery(Boolean mainQuery) {
	  this.mainQuery = mainQuery;
	}

	public Integer getShowOrder() {
	  return showOrder;
	}

	public void setShowOrder(Integer showOrder) {
	  this.showOrder = showOrder;
	}

	public Boolean getRequired() {
	  return required;
	}

	public void setRequired(Boolean required) {
	  this.required = required;
	}

	public String getDefaultValueJson() {
	  return defaultValueJson;
	}

	public void setDefaultValueJson(String defaultValueJson) {
	  this.defaultValueJson = defaultValueJson;
	}

	public String getMultilineSeparatorInfo() {
	  return multilineSeparatorInfo;
	}

	public void setMultilineSeparatorInfo(String multilineSeparatorInfo) {
	  this.multilineSeparatorInfo = multilineSeparatorInfo;
	}
	
}
