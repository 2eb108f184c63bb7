package com.torvevio.nebula.europa.database.sdk.service;

import com.torvevio.nebula.europa.database.sdk.vo.DataSourceVo;

import java.util.List;

import javax.sql.DataSource;

/**
 * 数据源相关的操作服务
 * 
 *
 */
public interface DatabaseSourceService {

	/**
	 * 新增数据源方法
	 * 
	 * @param dataSourceVo
	 *            数据源
	 * @return
	 */
	DataSourceVo create(DataSourceVo dataSourceVo);

	/**
	 * 修改数据源方法
	 * 
	 * @param dataSourceVo
	 *            数据源
	 * @return
	 */
	DataSourceVo update(DataSourceVo dataSourceVo);

	/**
	 * 禁用数据源方法
	 * 
	 * @param code
	 *            数据源
	 */
	void disable(String code);

	/**
	 * 启用数据源方法
	 * 
	 * @param code
	 *            数据源
	 */
	void enable(String code);

	/**
	 * 检查数据源是否能连上，不能连上抛出 IllegalArgumentException 异常
	 * 
	 * @param dataSourceCode
	 *            数据源编码
	 */
	void checkConnection(String dataSourceCode);

	/**
	 * 根据租户编码查找所有数据源
	 * 
	 * @return 数据源列表信息
	 */
	List<DataSourceVo> findByCurrentTenantCode();

	/**
	 * 根据具体数据源的编码和当前登录用户，查找对应的数据源详细信息
	 * 
	 * @param code
	 *            数据源编码
	 * @return 数据源实体
	 */
	DataSourceVo findDetailsByCodeAndCurrentTenantCode(String code);

	/**
	 * 根据租户编码查找所有数据源
	 * 
	 * @param deleted
	 *            参数数据状态
	 * @return 数据源列表信息
	 */
	List<DataSourceVo> findByTstatusAndCurrentTenantCode(Integer deleted);

	/**
	 * 根据数据源编码和租户编码，获取对应的数据源的信息
	 * 
	 * @param dataSourceCode
	 *            数据源编码
	 * @param tenantCode
	 *            租户编码
	 * @return 返回数据源
	 */
	DataSource cacheByCodeAndTenantCode(String dataSourceCode, String tenantCode);
}
