/*
 * Builds a new pooled DataSource for one application from its stored AppDataSource record, copying
 * credentials, JDBC URL, driver and pool sizes, then applying fixed validation and
 * abandoned-connection settings.
 */
package com.torvevio.platform.datasource.event;

import com.torvevio.platform.datasource.entity.AppDataSource;
import com.torvevio.platform.datasource.service.internal.DecryptDruidSource;

import javax.sql.DataSource;

/**
 * 以druid连接池作为数据源的默认事件处理类
 */
public class DefaultRequestMultiDataSourceEventListener implements RequestMultiDataSourceEventListener {

	@Override
	public DataSource onCreateDataSource(AppDataSource appDataSource) {
		DecryptDruidSource dataSource = new DecryptDruidSource();
		dataSource.setUsername(appDataSource.getUsername());
		dataSource.setPassword(appDataSource.getPassword());
		dataSource.setUrl(appDataSource.getJdbcUrl());
		dataSource.setDriverClassName(appDataSource.getDriverClassName());
		dataSource.setInitialSize(appDataSource.getInitialSize());
		dataSource.setMaxActive(appDataSource.getMaxActive());
		dataSource.setMinIdle(appDataSource.getMinIdle());
		// Wait time is set only when a positive pool maximum and a wait value both exist; with
		// maxActive 0 or null, the pool keeps its own default.
		if(appDataSource.getMaxActive() != null && appDataSource.getMaxActive() > 0 && appDataSource.getMaxWait() != null){
			dataSource.setMaxWait(appDataSource.getMaxWait());
		}
		
		dataSource.setValidationQuery("select 'x'");
		
		dataSource.setRemoveAbandoned(true);
		dataSource.setRemoveAbandonedTimeout(180);
		dataSource.setLogAbandoned(true);
		return dataSource;
	}
}
