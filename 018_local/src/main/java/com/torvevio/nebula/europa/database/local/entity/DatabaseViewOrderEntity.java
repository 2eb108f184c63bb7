/*
 * Maps one sortable field of a database data view to a row of engine_europa_databaseview_order.
 * Each row owns its required link to a DatabaseViewEntity and describes the sort target by table
 * alias, optional table name and field or function expression. It also stores flags for the
 * default sort and for performance risk, plus a display comment and order. The index on data_view,
 * target_alias and target_field_name is not unique, so one view may hold several rows with the
 * same alias and field.
 */
package com.torvevio.nebula.europa.database.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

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
 * 基于数据库查询的数据视图，对应的可用于排序的属性信息
 */
@ApiModel(description = "基于数据库查询的数据视图，对应的可用于排序的属性信息")
@Entity
@Table(name = "engine_europa_databaseview_order", indexes = {
		@Index(columnList = "data_view,target_alias,target_field_name", unique = false) })
@org.hibernate.annotations.Table(appliesTo = "engine_europa_databaseview_order", comment = "基于数据库查询的数据视图，对应的查询条件字段描述（包括字段的查询条件由哪些方式进行传入）")
public class DatabaseViewOrderEntity extends UuidEntity {

	private static final long serialVersionUID = -2863512644909722141L;
	
	/**
	 * 对应的数据库查询视图
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "data_view", nullable = false, columnDefinition = "varchar(255) COMMENT '对应的数据库查询视图'")
	private DatabaseViewEntity dataView;
	
	// Required column of up to 64 characters.
	@ApiModelProperty("参数名（英文），参数名由分析SQL语句时提取。")
	@Column(name = "param_name", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '参数名（英文），参数名由分析SQL语句时提取。'")
	private String paramName;
	
	// Declared NOT NULL but has no initial value, so it must be set before the entity is persisted
	// or the insert fails. The getter returns the raw Boolean, so an unset object yields null.
	@ApiModelProperty("该属性记录排序字段是否是默认排序")
	@Column(name = "default_field_name", nullable = false, columnDefinition = "BIT(1) COMMENT '该属性记录排序字段是否是默认排序'")
	private Boolean defaultFieldName;
	
	// Starts as false, so new objects persist false unless changed; passing null to the setter
	// would break the NOT NULL column.
	@ApiModelProperty("该排序方式是否存在性能风险")
	@Column(name = "performance_risk", nullable = false, columnDefinition = "BIT(1) COMMENT '该排序方式是否存在性能风险'")
	private Boolean performanceRisk = false;

	/**
	 * select子句中对应的表别名，比如：SELECT t.field1 AS fd1 FROM table t WHERE t.field2 =
	 * :pm, t在这里就是别名。这里如果SQL语句本身是一张表，就哪a表为例：SELECT field1 AS fd1 FROM a WHERE field2
	 * = :pm，这里就是a
	 */
	@ApiModelProperty("该属性记录排序字段绑定的数据表别名")
	@Column(name = "target_alias", nullable = false, columnDefinition = "varchar(255) COMMENT '该属性记录排序字段绑定的数据表别名'")
	private String targetAlias;

	/**
	 * select子句中对应表名，这里特指该属性通过select的子句进行的排序的数据表名字称（本身数据表是可能有别名. 注意，该字段有可能为null，在子查询或者视图查询等情况下，则会有可能为null
	 */
	@ApiModelProperty("该属性记录排序字段绑定的数据表名（可能没有）")
	@Column(name = "target_table_name", nullable = true, columnDefinition = "varchar(255) COMMENT '该属性记录排序字段绑定的数据表名（可能没有）'")
	private String targetTableName;

	/**
	 * select子句中对应字段名或者函数值，这里特指该属性通过select的子句进行的排序字段
	 */
	@ApiModelProperty("该属性记录查询条件对应的查询字段")
	@Column(name = "target_field_name", nullable = false, columnDefinition = "varchar(255) COMMENT '该属性记录查询条件对应的查询字段'")
	private String targetFieldName;
	
	// No nullable attribute is given, so JPA's default makes this column optional.
	@ApiModelProperty("字段描述")
	@Column(name = "field_comment", columnDefinition = "varchar(255) COMMENT '字段描述'")
	private String fieldComment;
	
	// The Java initialiser gives new objects 1, matching the column DEFAULT; an explicit null is
	// allowed because the column is nullable.
	@ApiModelProperty("字段显示顺序")
	@Column(name = "show_order", nullable = true, columnDefinition = "INT(10) DEFAULT '1' COMMENT '字段显示顺序'")
	private Integer showOrder=1;
	
	
	public Integer getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public Boolean getPerformanceRisk() {
		return performanceRisk;
	}

	public void setPerformanceRisk(Boolean performanceRisk) {
		this.performanceRisk = performanceRisk;
	}

	public DatabaseViewEntity getDataView() {
		return dataView;
	}

	public void setDataView(DatabaseViewEntity dataView) {
		this.dataView = dataView;
	}

	public Boolean getDefaultFieldName() {
		return defaultFieldName;
	}

	public void setDefaultFieldName(Boolean defaultFieldName) {
		this.defaultFieldName = defaultFieldName;
	}

	// Together with targetFieldName it identifies the sort expression. For SELECT t.f1 FROM tab t
	// the alias is t, and for a single unaliased table it is the table name.
	public String getTargetAlias() {
		return targetAlias;
	}

	public void setTargetAlias(String targetAlias) {
		this.targetAlias = targetAlias;
	}

	public String getTargetFieldName() {
		return targetFieldName;
	}

	public void setTargetFieldName(String targetFieldName) {
		this.targetFieldName = targetFieldName;
	}

	// May be null when the sort source is a subquery or view, so callers should fall back to
	// targetAlias rather than assume a table name.
	public String getTargetTableName() {
		return targetTableName;
	}

	public void setTargetTableName(String targetTableName) {
		this.targetTableName = targetTableName;
	}

	public String getFieldComment() {
		return fieldComment;
	}

	public void setFieldComment(String fieldComment) {
		this.fieldComment = fieldComment;
	}

	
	
}
