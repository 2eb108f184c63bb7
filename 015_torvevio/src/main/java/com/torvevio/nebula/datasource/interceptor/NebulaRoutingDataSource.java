/*
 * Routes connection requests to per-tenant data sources kept in AppDataSourceCacheProvider instead
 * of the base class's own maps, whose setters are overridden to do nothing. On startup, it builds
 * a Druid pool from DefaultDruidProperties and caches it under the default tenant code. On each
 * lookup, the schema-per-tenant setting decides whether the default tenant or the request's tenant
 * code selects the cached pool. The resolved-data-source getters read from the same cache.
 */
package com.torvevio.nebula.datasource.interceptor;

import com.alibaba.druid.pool.DruidDataSource;
import com.torvevio.nebula.common.event.RequestTenantCodeEventListener;
import com.torvevio.nebula.datasource.configuration.DefaultDruidProperties;
import com.torvevio.nebula.datasource.configuration.MultiDataSourceProperties;
import com.torvevio.nebula.datasource.service.internal.AppDataSourceCacheProvider;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;
import org.springframework.jdbc.datasource.lookup.DataSourceLookup;
import org.springframework.stereotype.Component;

/**
 * 动态数据源代理
 *
 */
@Component
public class NebulaRoutingDataSource extends AbstractRoutingDataSource {

    @Autowired
    private AppDataSourceCacheProvider appDataSourceCacheProvider;

    @Autowired
    private RequestTenantCodeEventListener requestTenantCodeEventListener;

    @Autowired
    private MultiDataSourceProperties multiDataSourceProperties;

    /**
     * Not required for injection, but it is read in afterPropertiesSet when the default pool is
     * built.
     */
    @Autowired(required = false)
    private DefaultDruidProperties defaultDruidProperties;

    private static final Logger log = LoggerFactory.getLogger(NebulaRoutingDataSource.class);

    /**
     * Targets come only from the cache provider, so values passed to this setter and the two below
     * are dropped.
     */
    @Override
    public void setDefaultTargetDataSource(Object defaultTargetDataSource) {
    }

    @Override
    public void setTargetDataSources(Map<Object, Object> targetDataSources) {
    }

    @Override
    protected Object determineCurrentLookupKey() {
        String tenantCode = requestTenantCodeEventListener.onRequestTenantCode();
        return tenantCode;
    }

    @Override
    public void afterPropertiesSet() {
        // Replaces the base class's resolution of target maps; it only builds and caches the
        // default pool, so a default tenant code must be available at startup or Validate throws.
        createDefaultDataSource();
    }

    private DataSource createDefaultDataSource() {
        String defaultTenantCode = requestTenantCodeEventListener.onRequestDefaultTenantCode();
        Validate.notBlank(defaultTenantCode, "未获取默认的应用信息，请检查配置项!!");

        DruidDataSource druidDataSource = new DruidDataSource();
        druidDataSource.setUsername(defaultDruidProperties.getUsername());
        druidDataSource.setPassword(defaultDruidProperties.getPassword());
        druidDataSource.setUrl(defaultDruidProperties.getUrl());
        druidDataSource.setDriverClassName(defaultDruidProperties.getDriverClassName());
        druidDataSource.setMaxActive(defaultDruidProperties.getMaxActive());
        druidDataSource.setInitialSize(defaultDruidProperties.getInitialSize());
        druidDataSource.setMaxWait(defaultDruidProperties.getMaxWait());
        druidDataSource.setMinIdle(defaultDruidProperties.getMinIdle());
        druidDataSource.setValidationQuery(defaultDruidProperties.getValidationQuery());
        druidDataSource.setTestWhileIdle(defaultDruidProperties.getTestWhileIdle());
        druidDataSource.setTestOnBorrow(defaultDruidProperties.getTestOnBorrow());
        druidDataSource.setTestOnReturn(defaultDruidProperties.getTestOnReturn());
        // Prepared-statement pooling is always on, with at most 20 open statements per connection,
        // whatever the properties say.
        druidDataSource.setPoolPreparedStatements(true);
        druidDataSource.setMaxOpenPreparedStatements(20);
        druidDataSource.setUseGlobalDataSourceStat(true);
        druidDataSource.setKeepAlive(defaultDruidProperties.getKeepAlive());

        // Caching under the default tenant code is what lets getResolvedDefaultDataSource and the
        // non-tenant branch of routing find this pool later.
        appDataSourceCacheProvider.addDataSource(defaultTenantCode, druidDataSource);
        return druidDataSource;
    }

    @Override
    protected DataSource determineTargetDataSource() {
        // With schema-per-tenant off, every request uses the default tenant's pool, even one
        // carrying tenant code "t1". When it is on, the request's code selects the pool, and
        // whatever findDataSource returns is passed back with no fallback to the default.
        if (!multiDataSourceProperties.getSchemaForTenant()) {
            String defaultTenantCode = requestTenantCodeEventListener.onRequestDefaultTenantCode();
            Validate.notBlank(defaultTenantCode, "未获取默认的多应用隔离信息，请检查配置项!!");
            DataSource currentDataSource = appDataSourceCacheProvider.findDataSource(defaultTenantCode);
            return currentDataSource;
        }
        String tenantCode = requestTenantCodeEventListener.onRequestTenantCode();
        log.debug("读取应用数据源（租户）：{}", tenantCode);
        DataSource currentDataSource = appDataSourceCacheProvider.findDataSource(tenantCode);
        return currentDataSource;
    }

    @Override
    public void setDataSourceLookup(DataSourceLookup dataSourceLookup) {

    }

    @Override
    public DataSource getResolvedDefaultDataSource() {
        String defaultTenantCode = requestTenantCodeEventListener.onRequestDefaultTenantCode();
        Validate.notBlank(defaultTenantCode, "未获取默认的多应用隔离信息，请检查配置项!!");
        return appDataSourceCacheProvider.findDataSource(defaultTenantCode);
    }

    @Override
    public Map<Object, DataSource> getResolvedDataSources() {
        // The result is copied into a new map with Object keys, so callers that change the result
        // do not alter the map the cache returned.
        Map<String, DataSource> dataSourceMaps = appDataSourceCacheProvider.dataSourceMaps();
        Map<Object, DataSource> results = Maps.newHashMap();
        results.putAll(dataSourceMaps);
        return results;
    }
}
