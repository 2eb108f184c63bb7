/*
 * Carries the data source code and SQL text that DatabasePreExecutionStrategy reads from a JSON
 * request; it does no checks itself, and blank values are rejected by that caller.
 */
package com.torvevio.nebula.europa.database.local.model;

/**
 * 数据库预执行信息结构
 */
public class PreExecutionInfo {
	/**
	 * 数据源业务编号
	 */
	private String dataSourceCode;
	
	/**
	 * 需要进行预执行的SQL语句
	 */
	private String sql;

	public String getDataSourceCode() {
		return dataSourceCode;
	}

	public void setDataSourceCode(String dataSourceCode) {
		this.dataSourceCode = dataSourceCode;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
	
}
