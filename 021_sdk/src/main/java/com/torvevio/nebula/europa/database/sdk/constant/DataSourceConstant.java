package com.torvevio.nebula.europa.database.sdk.constant;

/**
 * 数据源常量定义
 * 
 *
 */
public abstract class DataSourceConstant {

	/**
	 * 默认拆句字段转换的方法替换符
	 */
	public static final String FIELD_CONVERT_FUNC_REPLACE_CHAR = "_FR";

	/**
	 * 默认数据源编码
	 */
	public static final String DEFAULT_DATASOURCE_CODE = "default";

	/**
	 * 数据库数据视图类型
	 */
	public static final String DATABASE_TYPE = "database";

	/**
	 * 接口请求参数信息中字段统计信息的具体名称
	 */
	public static final String FIELD_STATISTIC_REQUEST_PARAM = "fieldStatisticInfo";
}
