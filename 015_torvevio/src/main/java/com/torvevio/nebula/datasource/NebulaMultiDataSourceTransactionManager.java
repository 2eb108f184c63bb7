/*
 * Makes JPA transactions run against the current tenant's data source. The manager is built on the
 * shared entity manager factory. Whenever the JpaTransactionManager base asks for a data source,
 * getDataSource resolves a tenant code through the request listener and looks the data source up
 * in the cache provider. SpringManagedSyncTransaction resolves the tenant code in the same two
 * ways, so both ask the cache for the same key.
 */
package com.torvevio.nebula.datasource;

import com.torvevio.nebula.common.event.RequestTenantCodeEventListener;
import com.torvevio.nebula.datasource.configuration.MultiDataSourceProperties;
import com.torvevio.nebula.datasource.service.internal.AppDataSourceCacheProvider;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.jpa.JpaTransactionManager;

/**
 * 多租户环境下事务管理器
 */
public class NebulaMultiDataSourceTransactionManager extends JpaTransactionManager {

	private static final long serialVersionUID = -1654329018993922446L;

	private AppDataSourceCacheProvider appDataSourceCacheProvider;

	private RequestTenantCodeEventListener requestTenantCodeEventListener;
	
	/**
	 * Injected by field after the constructor runs, so getDataSource depends on this bean being
	 * fully wired before it is called.
	 */
	@Autowired
	private MultiDataSourceProperties multiDataSourceProperties;

	public NebulaMultiDataSourceTransactionManager(AppDataSourceCacheProvider appDataSourceCacheProvider,
			RequestTenantCodeEventListener requestTenantCodeEventListener, EntityManagerFactory entityManagerFactory) {
		super(entityManagerFactory);
		this.appDataSourceCacheProvider = appDataSourceCacheProvider;
		this.requestTenantCodeEventListener = requestTenantCodeEventListener;
	}

	/**
	 * 获取当前租户的数据源
	 * 
	 */
	@Override
	public DataSource getDataSource() {
		// With schemaForTenant false, which is the default, every call uses the default tenant
		// code. Validate.notBlank throws NullPointerException for a null code and
		// IllegalArgumentException for a blank one, so a missing setting fails here before the
		// cache is queried.
		if (!multiDataSourceProperties.getSchemaForTenant()) {
			String defaultTenantCode = requestTenantCodeEventListener.onRequestDefaultTenantCode();
			Validate.notBlank(defaultTenantCode, "未获取默认的多应用隔离信息，请检查配置项!!");
			return appDataSourceCacheProvider.findDataSource(defaultTenantCode);
		}
		// In per-tenant mode the request's tenant code is passed on unchecked, and the cache's
		// result, including null, is returned as is.
		String tenantCode = requestTenantCodeEventListener.onRequestTenantCode();
		DataSource dataSource = appDataSourceCacheProvider.findDataSource(tenantCode);
		return dataSource;
	}

}
