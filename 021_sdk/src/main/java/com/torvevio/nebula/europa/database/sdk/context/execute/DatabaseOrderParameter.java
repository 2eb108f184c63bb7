/*
 * Plain mutable bean for one sort entry of a database data view. It holds the table alias and
 * table name, the field to order by and the direction, and paramName ties it to the request. None
 * of the setters check their values.
 */
package com.torvevio.nebula.europa.database.sdk.context.execute;

import com.torvevio.nebula.europa.sdk.context.execute.OrderParameter;

/**
 * 数据库数据视图执行时的一个排序参数（视图上声明的排序字段，加上请求给出的排序方式）
 */
public class DatabaseOrderParameter implements OrderParameter {

	/**
	 * 参数名（请求中以“sort.参数名”给出排序方式）
	 */
	private String paramName;

	/**
	 * 排序字段所属数据表的别名
	 */
	private String targetAlias;

	/**
	 * 排序字段所属的数据表名
	 */
	private String targetTableName;

	/**
	 * 排序字段
	 */
	private String targetFieldName;

	/**
	 * 排序方式：asc或desc
	 */
	private String targetOrderType;

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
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

	/**
	 * Returned as stored. Nothing here normalizes case or limits the value to asc or desc.
	 */
	public String getTargetOrderType() {
		return targetOrderType;
	}

	public void setTargetOrderType(String targetOrderType) {
		this.targetOrderType = targetOrderType;
	}
}
