package com.torvevio.nebula.europa.database.local.service;

import javax.persistence.EntityManager;

/**
 * 按租户和数据源缓存EntityManager对象的服务
 */
public interface CacheEntityManangerService {
	/**
	 * 缓存刷新通知的消息代码常量
	 */
	static final String EUROPAINFO_ENTITY_MANAGER_NOTIFY = "_EUROPAINFO_ENTITY_MANAGER_NOTIFY";

	/**
	 * 通知各节点进行缓存刷新
	 * 
	 * @param refreshTS 刷新水戳时间
	 * @param dataSourceCode 需要清理的数据源编号
	 */
	void notifyCacheRefresh(String refreshTS, String dataSourceCode);

	/**
	 * 执行本地缓存清理
	 * 
	 * @param refreshTS 刷新水戳时间
	 * @param dataSourceCode 需要清理的数据源编号
	 */
	void clearCache(String refreshTS, String dataSourceCode);

	/**
	 * 获取指定数据源下的EntityManager对象
	 * 
	 * @param tenantCode 租户编码
	 * @param dataSourceCode 数据源编号
	 * @return 返回获取到的EntityManager对象
	 */
	EntityManager findByTenantCodeAndDataSourceCode(String tenantCode, String dataSourceCode);
}
