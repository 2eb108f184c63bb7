/*
 * Carries the two values parsed from the pre-execution JSON content: the data source to run on and
 * the DataviewRegister code that supplies the SQL.
 */
package com.torvevio.nebula.europa.database.register.local.model;

/**
 * @description 数据库预执行的时，需要传入的参数内容
 */
public class RegisterPreExecutionInfo {

	/**
	 * 数据源编码
	 */
	private String dataSourceCode;
	/**
	 * 注册信息code
	 */
	private String dataviewCode;

	public String getDataSourceCode() {
		return dataSourceCode;
	}

	public void setDataSourceCode(String dataSourceCode) {
		this.dataSourceCode = dataSourceCode;
	}

	public String getDataviewCode() {
		return dataviewCode;
	}

	public void setDataviewCode(String dataviewCode) {
		this.dataviewCode = dataviewCode;
	}

}
