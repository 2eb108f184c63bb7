package com.torvevio.nebula.europa.database.register.sdk.service;

/**
 * 注册形式的数据视图：由实现类给出数据视图的SQL（数据视图的registerCode对应这里的code）
 */
public interface DataviewRegister {

	/**
	 * 数据视图注册信息的唯一编码
	 */
	String code();

	/**
	 * 数据视图注册信息的中文描述
	 */
	String desc();

	/**
	 * 数据视图的SQL语句
	 */
	String buildSql();
}
