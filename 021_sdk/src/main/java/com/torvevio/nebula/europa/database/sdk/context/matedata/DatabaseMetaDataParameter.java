/*
 * Serializable record of one named parameter in a database query: its position, its name and the
 * Java class name of its value. index is a primitive int, so an unset index reads as 0, below the
 * first documented position of 1.
 */
package com.torvevio.nebula.europa.database.sdk.context.matedata;

import java.io.Serializable;

/**
 * 数据库查询语句中一个查询参数（:xxx）的描述
 */
public class DatabaseMetaDataParameter implements Serializable {

	private static final long serialVersionUID = 2419843096373934218L;

	/**
	 * 参数在语句中的位置（从1开始）
	 */
	private int index;

	/**
	 * 参数名
	 */
	private String parameterName;

	/**
	 * 参数值对应的java类型
	 */
	private String parameterClassName;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterClassName() {
		return parameterClassName;
	}

	public void setParameterClassName(String parameterClassName) {
		this.parameterClassName = parameterClassName;
	}
}
