package com.torvevio.nebula.europa.database.sdk.service;

import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewVo;

/**
 * 数据库视图服务接口定义
 * 
 *
 */
public interface DatabaseViewVoService {

	/**
	 * 新建一个数据库视图
	 * 
	 * @param databaseViewVo
	 *            数据库视图定义
	 * @return
	 */
	DatabaseViewVo create(DatabaseViewVo databaseViewVo);

	/**
	 * 更新一个数据库视图的某些信息
	 * 
	 * @param databaseViewVo
	 *            数据库视图定义
	 * @return
	 */
	DatabaseViewVo update(DatabaseViewVo databaseViewVo);

	/**
	 * 根据唯一编码删除一个数据库视图
	 * 
	 * @param europaCode
	 *            唯一编码
	 * @param tenantCode
	 *            租户编码
	 */
	void delete(String europaCode, String tenantCode);

	/**
	 * 根据具体的europaCode和tenantCode查找对应的数据库视图
	 * 
	 * @param europaCode
	 *            唯一编码
	 * @param tenantCode
	 *            租户编码
	 */
	DatabaseViewVo findByEuropaCodeAndTenantCode(String europaCode, String tenantCode);
}
