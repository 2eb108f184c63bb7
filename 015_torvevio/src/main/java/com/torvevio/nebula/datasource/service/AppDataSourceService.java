package com.torvevio.nebula.datasource.service;

import com.torvevio.nebula.datasource.entity.AppDataSource;

import java.util.List;

/**
 * 数据源 Service 接口
 * 
 */
public interface AppDataSourceService {

	/**
	 * 根据主键查询数据源
	 * 
	 * @param id
	 *            数据源主键
	 * @return 数据源信息，不存在时返回 null
	 */
	public AppDataSource findById(String id);

	/**
	 * 查询所有的数据源
	 * 
	 * @return 返回所有数据源
	 */
	public List<AppDataSource> findAll();

	/**
	 * 根据应用编码查找其中的数据源
	 * 
	 * @param appCode
	 *            数据源的应用编码
	 * @return 返回数据源实体
	 */
	public AppDataSource findByAppCode(String appCode);

	/**
	 * 查询所有启用的数据源
	 * 
	 * @return 返回所有启用的数据源
	 */
	public List<AppDataSource> findByTstatus();

	/**
	 * 查询所有启用的数据源的应用编码(AppCode)
	 * 
	 * @return 返回所有启用的数据源的应用编码
	 */
	public List<String> findAppCodeByTstatus();

	/**
	 * 创建数据源信息
	 * 
	 * @param appDatasource
	 *            -数据源信息实体
	 * @return 保存后的数据源信息
	 */
	public AppDataSource create(AppDataSource appDatasource);

	/**
	 * 更新数据源信息
	 * 
	 * @param appDatasource
	 *            -数据源信息实体
	 * @return 更新后的数据源信息
	 */
	public AppDataSource update(AppDataSource appDatasource);

	/**
	 * 根据应用编码删除数据源
	 * 
	 * @param appCode
	 *            数据源的应用编码
	 */
	public void delete(String appCode);

	/**
	 * 根据应用编码和数据源状态来修改数据源
	 * 
	 * @param appCode
	 *            数据源的应用编码
	 * @param tstatus
	 *            数据源当前状态
	 */
	public void updateStatus(String appCode, Integer tstatus);

}
