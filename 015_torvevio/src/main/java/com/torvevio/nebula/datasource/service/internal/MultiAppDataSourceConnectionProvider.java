/*
 * Hibernate multi-tenant connection provider that maps tenant identifiers to DataSources held by
 * AppDataSourceCacheProvider, which builds a pool on first use. When schemaForTenant is off, every
 * tenant identifier is served by the default tenant's pool.
 */
package com.torvevio.nebula.datasource.service.internal;

import com.torvevio.nebula.common.event.RequestTenantCodeEventListener;
import com.torvevio.nebula.datasource.configuration.MultiDataSourceProperties;

import javax.sql.DataSource;

import org.apache.commons.lang3.Validate;
import org.hibernate.engine.jdbc.connections.spi.AbstractDataSourceBasedMultiTenantConnectionProviderImpl;
import org.hibernate.service.spi.Stoppable;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 多应用系统数据源连接池提供者
 */
public class MultiAppDataSourceConnectionProvider
		extends AbstractDataSourceBasedMultiTenantConnectionProviderImpl
		implements Stoppable {

	private static final long serialVersionUID = 3123278925998206248L;
	@Autowired
	private AppDataSourceCacheProvider appDataSourceCacheProvider;
	@Autowired
	private RequestTenantCodeEventListener requestTenantCodeEventListener;
	@Autowired
	private MultiDataSourceProperties multiDataSourceProperties;

	/**
	 * Stopping closes none of the cached pools.
	 */
	@Override
	public void stop() {
	}

	/**
	 * 获取默认租户的数据源
	 */
	@Override
	protected DataSource selectAnyDataSource() {
		// Hibernate uses this pool when it needs a connection without a tenant. The default tenant
		// code must therefore match a stored record, or the cache returns null.
		String defaultTenantCode = this.requestTenantCodeEventListener.onRequestDefaultTenantCode();
		Validate.notBlank(defaultTenantCode, "未获取到默认的多应用隔离信息，请检查配置项!!");
		return this.appDataSourceCacheProvider.findDataSource(defaultTenantCode);
	}

	/**
	 * Select the DataSource by the well-known tenant identifier
	 *
	 * @param tenantIdentifier
	 *            租户标识
	 * @return 根据租户标识获取的数据源
	 */
	@Override
	protected DataSource selectDataSource(String tenantIdentifier) {

		// When off, tenant isolation falls back to one shared default pool; when on, each
		// identifier selects its own pool, keyed by the same code as the records.
		if (!this.multiDataSourceProperties.getSchemaForTenant()) {
			String defaultTenantCode = this.requestTenantCodeEventListener.onRequestDefaultTenantCode();
			Validate.notBlank(defaultTenantCode, "未获取到默认的多应用隔离信息，请检查配置项!!");
			return this.appDataSourceCacheProvider.findDataSource(defaultTenantCode);
		}

		return this.appDataSourceCacheProvider.findDataSource(tenantIdentifier);
	}

}
