package com.torvevio.nebula.europa.database.local.service;

import com.torvevio.nebula.europa.database.local.entity.DatabaseSourceEntity;

import java.util.List;

import javax.sql.DataSource;

/**
 * 数据源定义的业务逻辑接口类
 */
public interface DatabaseSourceService {
	/**
	 * 创建数据源定义并保存到数据库
	 * 
	 * @param databaseSourceEntity
	 *            需要做校验的数据对象
	 * @return 返回已经保存到数据库中的对象
	 */
	DatabaseSourceEntity create(DatabaseSourceEntity databaseSourceEntity);

	/**
	 * 更新相关的数据对象内容
	 * 
	 * @param databaseSourceEntity
	 *            需要做校验的数据对象
	 * @return 返回已经保存到数据库中的对象
	 */
	DatabaseSourceEntity update(DatabaseSourceEntity databaseSourceEntity);

	/**
	 * 禁用相关的数据对象
	 * 
	 * @param code
	 *            数据源的业务编号
	 */
	void disable(String code);

	/**
	 * 开启或重新开启相关的数据对象
	 * 
	 * @param code
	 *            数据源的业务编号
	 */
	void enable(String code);

	/**
	 * 尝试连接当前的数据源，观察是否能连接上
	 * 
	 * @param code
	 *            数据源的业务编号
	 */
	void check(String code);

	/**
	 * 查找当前租户下的所有数据源信息
	 *
	 * @return 当前租户下的所有数据源信息
	 */
	List<DatabaseSourceEntity> findByCurrentTenantCode();

	/**
	 * 根据数据源编码和当前的租户编码查找对应的数据源信息的详情
	 *
	 * @param code
	 *            数据源编码
	 * 
	 * @return 根据code返回符合条件的数据源详情，如果不存在，则返回NULL
	 */
	DatabaseSourceEntity findDetailsByCodeAndCurrentTenantCode(String code);

	/**
	 * 根据数据对象状态编码和当前的租户编码查找对应的数据源信息的
	 *
	 * @param tstatus
	 *            数据对象状态编码
	 * 
	 * @return 根据tstatus返回符合条件的数据源列表
	 */
	List<DatabaseSourceEntity> findByTstatusAndCurrentTenantCode(Integer tstatus);

	/**
	 * 根据code找到对应的数据源对象，并可以缓存该数据源对象
	 * 
	 * @param code
	 *            数据源编码
	 * @param tenantCode
	 *            租户编码
	 * @return 对应的数据源对象
	 */
	DataSource cacheByCodeAndTenantCode(String code, String tenantCode);
}
