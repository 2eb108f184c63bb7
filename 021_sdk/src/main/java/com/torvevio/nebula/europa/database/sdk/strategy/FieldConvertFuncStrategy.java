package com.torvevio.nebula.europa.database.sdk.strategy;

/**
 * 数据库字段转换方法策略
 * 
 *
 */
public interface FieldConvertFuncStrategy {

	/**
	 * 当前数据库字段类型（如：mysql、oracle）
	 * 
	 * @return
	 */
	String getDataType();

	/**
	 * 当前查询的方法类型，包括：group、max、min、sum、avg、count
	 * 
	 * @return
	 */
	String getFuncType();

	/**
	 * 当前查询的方法类型对应的方法，如：avg取平均值、sum算计算总和
	 * 
	 * @return
	 */
	String getFunction();
}
