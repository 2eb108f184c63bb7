/*
 * Maps one external field of a database data view to a row of
 * engine_europa_databaseview_external_field, with an id inherited from UuidEntity. Each row has a
 * required link to its DatabaseViewEntity and owns that relation, so setting dataView is what
 * places the field in the parent's databaseViewExternalFields set. The remaining columns name the
 * field, give its display name and store the code of the interceptor that supplies its value; all
 * three are declared not null.
 */
package com.torvevio.nebula.europa.database.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 基于数据库的数据视图的扩展字段，这些扩展字段在数据视图正式执行时，会通过对应的执行器的执行，给出具体的值、
 */
@Entity
@Table(name = "engine_europa_databaseview_external_field")
@org.hibernate.annotations.Table(appliesTo = "engine_europa_databaseview_external_field", comment = "基于数据库的数据视图的扩展字段，这些扩展字段在数据视图正式执行时，会通过对应的执行器的执行，给出具体的值、")
public class DatabaseViewExternalFieldEntity extends UuidEntity {

	private static final long serialVersionUID = -7429253225741078856L;
	
	/**
	 * 对应的数据库查询视图
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "data_view", nullable = false, columnDefinition = "varchar(255) COMMENT '对应的数据库查询视图'")
	private DatabaseViewEntity dataView;
	
	/**
	 * 扩展外部字段名，注意：不能于数据视图本身已经存在的字段相同
	 */
	@ApiModelProperty("字段名（注意，扩展字段名不能和元数据中DatabaseMetaDataField对象的字段名重复）")
	@Column(name = "field_name", length = 255, nullable = false, columnDefinition = "varchar(255) COMMENT '字段名（注意，扩展字段名不能和元数据中DatabaseMetaDataField对象的字段名重复）'")
	private String fieldName;
	
	/**
	 * 扩展外部字段的中文名
	 */
	@ApiModelProperty("字段的中文名")
	@Column(name = "field_cnname", length = 256, nullable = false, columnDefinition = "varchar(256) COMMENT '字段的中文名'")
	private String fieldCnName;
	
	/**
	 * 该扩展字段为了获取数据所绑定的扩展查询拦截器（ExternalQueryInterceptor）的code
	 */
	@ApiModelProperty("该扩展字段为了获取数据所绑定的扩展查询拦截器（ExternalQueryInterceptor）的code")
	@Column(name = "interceptor_code", length = 128, nullable = false, columnDefinition = "varchar(128) COMMENT '该扩展字段为了获取数据所绑定的扩展查询拦截器（ExternalQueryInterceptor）的code'")
	private String interceptorCode;

	
	/**
	 * Lazily loaded parent view; the data_view join column is not null, so a row cannot be saved
	 * while this is unset.
	 */
	public DatabaseViewEntity getDataView() {
		return dataView;
	}

	public void setDataView(DatabaseViewEntity dataView) {
		this.dataView = dataView;
	}

	/**
	 * The field name must not match any metadata field name of the view, but nothing here checks
	 * it and the table declares no index on field_name. Two external fields of one view can
	 * therefore share a name unless callers prevent it.
	 */
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldCnName() {
		return fieldCnName;
	}

	public void setFieldCnName(String fieldCnName) {
		this.fieldCnName = fieldCnName;
	}

	/**
	 * Required, up to 128 characters; it is stored only as a string and is not resolved against
	 * any interceptor here.
	 */
	public String getInterceptorCode() {
		return interceptorCode;
	}

	public void setInterceptorCode(String interceptorCode) {
		this.interceptorCode = interceptorCode;
	}
	
}
