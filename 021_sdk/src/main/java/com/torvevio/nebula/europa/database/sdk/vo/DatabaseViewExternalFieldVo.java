/*
 * Describes one extra output field of a database data view. Its values come from the interceptor
 * named by interceptorCode rather than from the SQL. The rule that fieldName must not repeat a SQL
 * output name is stated only in the annotation; nothing here checks it.
 */
package com.torvevio.nebula.europa.database.sdk.vo;

import com.torvevio.nebula.common.vo.UuidVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 基于数据库的数据视图的扩展字段，其值在数据视图执行时由绑定的扩展查询拦截器给出
 */
@ApiModel(description = "基于数据库的数据视图的扩展字段")
public class DatabaseViewExternalFieldVo extends UuidVo {

	private static final long serialVersionUID = -4969766420806418873L;

	@ApiModelProperty("字段名（不能和SQL输出的字段名重复）")
	private String fieldName;

	@ApiModelProperty("字段的中文名")
	private String fieldCnName;

	@ApiModelProperty("该扩展字段绑定的扩展查询拦截器（ExternalQueryInterceptor）的code")
	private String interceptorCode;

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
	 * Only a code used for lookup; this object holds no reference to the interceptor itself.
	 */
	public String getInterceptorCode() {
		return interceptorCode;
	}

	public void setInterceptorCode(String interceptorCode) {
		this.interceptorCode = interceptorCode;
	}
}
