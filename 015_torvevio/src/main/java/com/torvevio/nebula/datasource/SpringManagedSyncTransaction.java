/*
 * Gives MyBatis a transaction that shares the JDBC connection already bound to the current
 * tenant's data source, when one is bound. The factory creates one transaction per MyBatis
 * session. getConnection resolves the tenant data source as the JPA transaction manager does and
 * uses it as the key into TransactionSynchronizationManager. If a ConnectionHolder is bound there,
 * its connection is reused under the conditions below. Every other case falls back to the standard
 * SpringManagedTransaction path over the wrapped data source.
 */
package com.torvevio.nebula.datasource;

import com.torvevio.nebula.common.event.RequestTenantCodeEventListener;
import com.torvevio.nebula.datasource.configuration.MultiDataSourceProperties;
import com.torvevio.nebula.datasource.interceptor.NebulaRoutingDataSource;
import com.torvevio.nebula.datasource.service.internal.AppDataSourceCacheProvider;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang3.Validate;
import org.mybatis.spring.transaction.SpringManagedTransaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.ConnectionHandle;
import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class SpringManagedSyncTransaction extends SpringManagedTransaction {

	/**
	 * The data source MyBatis was configured with. It is kept here only to test whether it is, or
	 * wraps, a NebulaRoutingDataSource.
	 */
	private final DataSource dataSource;

	private RequestTenantCodeEventListener requestTenantCodeEventListener;

	private AppDataSourceCacheProvider appDataSourceCacheProvider;
	
	private MultiDataSourceProperties multiDataSourceProperties;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SpringManagedSyncTransaction.class);

	public SpringManagedSyncTransaction(DataSource dataSource,
			RequestTenantCodeEventListener requestTenantCodeEventListener,
			AppDataSourceCacheProvider appDataSourceCacheProvider, MultiDataSourceProperties multiDataSourceProperties) {
		super(dataSource);
		this.dataSource = dataSource;
		this.requestTenantCodeEventListener = requestTenantCodeEventListener;
		this.appDataSourceCacheProvider = appDataSourceCacheProvider;
		this.multiDataSourceProperties = multiDataSourceProperties;
	}

	/**
	 * 优先复用当前租户数据源在事务同步管理器中已绑定的连接，否则按父类方式获取连接
	 * 
	 */
	@Override
	public Connection getConnection() throws SQLException {
		DataSource currentDataSource;
		if (!multiDataSourceProperties.getSchemaForTenant()) {
			String defaultTenantCode = requestTenantCodeEventListener.onRequestDefaultTenantCode();
			Validate.notBlank(defaultTenantCode, "未获取默认的多应用隔离信息，请检查配置项!!");
			currentDataSource = appDataSourceCacheProvider.findDataSource(defaultTenantCode);
		} else {
			String tenantCode = requestTenantCodeEventListener.onRequestTenantCode();
			currentDataSource = appDataSourceCacheProvider.findDataSource(tenantCode);
		}
		// With no tenant data source there is no key to look up, so the default path is used.
		if (currentDataSource == null) {
			return super.getConnection();
		}
		
		// The key is the tenant data source rather than the MyBatis one, so a connection bound by
		// the JPA transaction manager under that data source can be found here.
		ConnectionHolder holder = (ConnectionHolder) TransactionSynchronizationManager.getResource(currentDataSource);
		if (holder == null) {
			return super.getConnection();
		} else if (TransactionSynchronizationManager.isCurrentTransactionReadOnly()) {
			ConnectionHandle connectionHandle = holder.getConnectionHandle();
			Connection currentConnection = connectionHandle.getConnection();
			if (currentConnection == null || currentConnection.isClosed()) {
				return super.getConnection();
			}
			return currentConnection;
		} else if (!TransactionSynchronizationManager.isActualTransactionActive()) {
			return super.getConnection();
		} else if (					
						
						dataSource instanceof NebulaRoutingDataSource
						||
						(
								dataSource instanceof TransactionAwareDataSourceProxy
								&&
								((TransactionAwareDataSourceProxy) dataSource).getTargetDataSource() instanceof NebulaRoutingDataSource
						)
		) {
			
			// Reached only inside an active, writable transaction where the MyBatis data source is
			// a NebulaRoutingDataSource or a TransactionAwareDataSourceProxy around one. MyBatis
			// statements then run on the transaction's own connection.
			ConnectionHandle connectionHandle = holder.getConnectionHandle();
			Connection currentConnection = connectionHandle.getConnection();
			if (currentConnection == null || currentConnection.isClosed()) {
				LOGGER.warn("this is SpringManagedSyncTransaction："+"Transaction Synchronization Manager no Connection "); 
				return super.getConnection();
			}
			return currentConnection;
		} else {
			// Any other data source type keeps the standard MyBatis behaviour even inside a
			// transaction.
			return super.getConnection();
		}
	}

}
