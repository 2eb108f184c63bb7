package com.torvevio.nebula.europa.database.sdk.strategy;

import com.alibaba.druid.pool.DruidDataSource;
import com.torvevio.nebula.europa.database.sdk.vo.DataSourceVo;

/**
 * 数据源信息校验和构造策略定义
 * 
 *
 */
public interface DataSourceValidateAndBuildStrategy {

	/**
	 * 具体的数据源的SKU信息，返回一个类型数据库类型（如：mysql、oracle）
	 * 
	 * @return
	 */
	String database();

	/**
	 * 具体的数据源的SKU信息的描述性信息，返回具体的描述内容
	 * 
	 * @return
	 */
	String databaseDesc();

	/**
	 * 判断某个具体的数据源实体是否和当前的类型和驱动名称相匹配
	 * 
	 * @param dataSource
	 *            数据源实体对象
	 * @return
	 */
	boolean matched(DataSourceVo dataSource);

	/**
	 * 校验某个具体的数据源实体是否合法，非法抛出 IllegalArgumentException 异常
	 * 
	 * @param dataSource
	 *            数据源实体对象
	 */
	void validate(DataSourceVo dataSource);

	/**
	 * 检查某个具体的数据源连接是否正确，如果不正确抛出 IllegalArgumentException 异常
	 * 
	 * @param dataSource
	 *            数据源实体对象
	 */
	void checkConnection(DataSourceVo dataSource);

	/**
	 * 根据具体的数据源实体对象，推荐出一个可以使用的DataSource的实体类
	 * 
	 * @param dataSource
	 *            数据源实体对象
	 * @return
	 */
	DruidDataSource buildDataSource(DataSourceVo dataSource);
}
