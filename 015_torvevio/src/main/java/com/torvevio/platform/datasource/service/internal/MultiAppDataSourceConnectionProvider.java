/*
 * Lets Hibernate's data-source-based multi-tenant connection provider pick a DataSource. The
 * tenant identifier, or the default application code for tenant-independent access, is passed to
 * the cache provider, which builds the pool on first use.
 */
package com.torvevio.platform.datasource.service.internal;

import com.torvevio.platform.common.event.RequestAppCodeEventListener;

import javax.sql.DataSource;

import org.apache.commons.lang3.Validate;
import org.hibernate.engine.jdbc.connections.spi.AbstractDataSourceBasedMultiTenantConnectionProviderImpl;
import org.hibernate.service.spi.Stoppable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>
 * Description: 多应用数据源链接
 * </p>
 */
public class MultiAppDataSourceConnectionProvider extends AbstractDataSourceBasedMultiTenantConnectionProviderImpl
		implements Stoppable {

	private static final long serialVersionUID = 3123278925998206248L;

	private static final Logger log = LoggerFactory.getLogger(MultiAppDataSourceConnectionProvider.class);

	@Autowired
	private AppDataSourceCacheProvider appDataSourceCacheProvider;

	@Autowired
	private RequestAppCodeEventListener requestAppCodeEventListener;

	public MultiAppDataSourceConnectionProvider() {
	}

	/**
	 * Empty, so pools are not closed when Hibernate stops this service; only the cache provider's
	 * clearCache closes them.
	 */
	@Override
	public void stop() {
		
	}

	@Override
	protected DataSource selectAnyDataSource() {
		log.debug("读取默认数据源");
		// 从事件监听中，获取我们当前所需要的应用编码
		String defaultAppCode = requestAppCodeEventListener.onRequestDefaultAppCode();
		// A blank default code fails here with Validate's exception instead of reaching the cache,
		// which would return null for it.
		Validate.notBlank(defaultAppCode, "未获取默认的多应用隔离信息，请检查配置项!!");
		return appDataSourceCacheProvider.findDataSource(defaultAppCode);
	}

	@Override
	protected DataSource selectDataSource(String tenantIdentifier) {
		log.debug("读取应用数据源：{}", tenantIdentifier);
		return appDataSourceCacheProvider.findDataSource(tenantIdentifier);
	}

}
