/*
 * Supplies MyBatis with SpringManagedSyncTransaction instances. It injects them with the tenant
 * listener, the data source cache and the multi-tenant settings that this bean receives from
 * Spring.
 */
package com.torvevio.nebula.datasource;

import com.torvevio.nebula.common.event.RequestTenantCodeEventListener;
import com.torvevio.nebula.datasource.configuration.MultiDataSourceProperties;
import com.torvevio.nebula.datasource.service.internal.AppDataSourceCacheProvider;

import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.ibatis.session.TransactionIsolationLevel;
import org.apache.ibatis.transaction.Transaction;
import org.mybatis.spring.transaction.SpringManagedTransactionFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SpringManagedSyncTransactionFactory extends SpringManagedTransactionFactory {

	/**
	 * Field injection works only because the configuration registers this factory as a bean. A
	 * factory built by hand would pass nulls into each transaction.
	 */
	@Autowired
	private RequestTenantCodeEventListener requestTenantCodeEventListener;
	
	@Autowired
	private AppDataSourceCacheProvider appDataSourceCacheProvider;
	
	@Autowired
	private MultiDataSourceProperties multiDataSourceProperties;
	
	@Override
	public Transaction newTransaction(DataSource dataSource, TransactionIsolationLevel level, boolean autoCommit) {
		// The isolation level and autoCommit arguments are ignored; connection settings come from
		// whichever connection getConnection returns.
		return new SpringManagedSyncTransaction(dataSource, requestTenantCodeEventListener, appDataSourceCacheProvider, multiDataSourceProperties);
	}

	@Override
	public Transaction newTransaction(Connection conn) {
		// A bare connection cannot be supported, because tenant routing needs a DataSource to
		// resolve against.
		throw new UnsupportedOperationException("New Spring transactions require a DataSource " + "(SpringManagedSyncTransactionFactory)");
	}

}
