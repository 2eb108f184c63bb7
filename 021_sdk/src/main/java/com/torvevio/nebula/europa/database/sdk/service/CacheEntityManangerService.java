package com.torvevio.nebula.europa.database.sdk.service;

import javax.persistence.EntityManager;

/**
 * 实体管理器缓存服务
 * 
 *
 */
public interface CacheEntityManangerService {

	/**
	 * 实体管理器
	 */
	public static final String EUROPAINFO_ENTITY_MANAGER_NOTIFY = "_EUROPAINFO_ENTITY_MANAGER_NOTIFY";

	/**
	 * 通知缓存刷新
	 * 
	 * @param tenantCode
	 *            租户编码
	 * @param code
	 *            数据源源
	 */
	void notifyCacheRefresh(String tenantCode, String code);

	/**
	 * 清除缓存
	 * 
	 * @param tenantCode
	 *            租户编码
	 * @param code
	 *            数据源源
	 */
	void clearCache(String tenantCode, String code);

	/**
	 * 查询缓存
	 * 
	 * @param tenantCode
	 *            租户编码
	 * @param code
	 *            数据源源
	 * @return
	 */
	EntityManager findByTenantCodeAndDataSourceCode(String tenantCode, String code);
}
