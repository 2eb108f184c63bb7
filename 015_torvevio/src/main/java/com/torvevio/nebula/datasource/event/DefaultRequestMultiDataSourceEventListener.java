/*
 * Builds a pooled DecryptDruidSource from an AppDataSource record by copying its credentials, JDBC
 * URL, driver and pool sizes, then adds fixed validation and abandoned-connection settings.
 */
package com.torvevio.nebula.datasource.event;

import com.torvevio.nebula.datasource.entity.AppDataSource;
import com.torvevio.nebula.datasource.service.internal.DecryptDruidSource;

import javax.sql.DataSource;

/**
 * 默认的获取新的动态数据源为 {@link DecryptDruidSource} 类型的实现
 *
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
        // Max wait is copied only when max active is a positive number and a wait is given; for
        // example, a max active of null or 0 leaves the wait unset here.
        if (appDataSource.getMaxActive() != null && appDataSource.getMaxActive() > 0 && appDataSource.getMaxWait() != null) {
            dataSource.setMaxWait(appDataSource.getMaxWait());
        }
        dataSource.setValidationQuery("select 'x'");
        
        //是否自动回收放弃超时连接，默认false，打开建议设置为true
        dataSource.setRemoveAbandoned(true);
        //	超时时间，单位秒，180s
        dataSource.setRemoveAbandonedTimeout(180);
        //	是否记录日志
        dataSource.setLogAbandoned(true);
        return dataSource;
    }
}
