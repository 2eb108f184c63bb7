/*
 * Routes JPA transactions to a per-application data source. Each call to getDataSource asks the
 * request listener for the current app code and looks that code up in the data source cache, so
 * the data source a transaction gets depends on the request active at that moment.
 */
package com.torvevio.platform.datasource;

import com.torvevio.platform.common.event.RequestAppCodeEventListener;
import com.torvevio.platform.datasource.service.internal.AppDataSourceCacheProvider;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;
import javax.validation.constraints.NotNull;

import org.springframework.orm.jpa.JpaTransactionManager;

/**
 * 多数据源事务管理器
 */
public class NebulaMultiDataSourceTransactionManager extends JpaTransactionManager {

	private static final long serialVersionUID = -1654329018993922446L;

	@NotNull
    private AppDataSourceCacheProvider appDataSourceCacheProvider;

    @NotNull
    private RequestAppCodeEventListener requestAppCodeEventListener;

    public NebulaMultiDataSourceTransactionManager(@NotNull AppDataSourceCacheProvider appDataSourceCacheProvider,
                                                   @NotNull RequestAppCodeEventListener requestAppCodeEventListener,
                                                   @NotNull EntityManagerFactory entityManagerFactory) {
        // Only the data source lookup is overridden; the entity manager factory is handled by the
        // JPA base class unchanged.
        super(entityManagerFactory);
        this.appDataSourceCacheProvider = appDataSourceCacheProvider;
        this.requestAppCodeEventListener = requestAppCodeEventListener;
    }

    @Override
    public DataSource getDataSource() {
        String appCode = requestAppCodeEventListener.onRequestAppCode();
        // The cache result is returned as is, with no default data source when the code is
        // unknown.
        DataSource dataSource = appDataSourceCacheProvider.findDataSource(appCode);
        return dataSource;
    }
}
