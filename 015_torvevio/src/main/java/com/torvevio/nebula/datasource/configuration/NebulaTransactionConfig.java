/*
 * Registers the tenant-aware JPA transaction manager as the primary bean named transactionManager,
 * so @Transactional methods use it unless they name another manager.
 */
package com.torvevio.nebula.datasource.configuration;

import com.torvevio.nebula.common.event.RequestTenantCodeEventListener;
import com.torvevio.nebula.datasource.NebulaMultiDataSourceTransactionManager;
import com.torvevio.nebula.datasource.service.internal.AppDataSourceCacheProvider;

import javax.persistence.EntityManagerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * NebulaApplication 事务管理器配置类
 */
@Configuration
public class NebulaTransactionConfig {

    /**
     * 获取NebulaMultiDataSourceTransactionManager事务管理器
     *
     * @param appDataSourceCacheProvider 应用数据缓存提供者
     * @param requestTenantCodeEventListener
     *            多应用编码请求事件监听器
     * @param entityManagerFactory 实体管理工厂
     */
    @Primary()
    @Bean(name = "transactionManager")
    public PlatformTransactionManager getTransactionManager(@Autowired AppDataSourceCacheProvider appDataSourceCacheProvider, @Autowired RequestTenantCodeEventListener requestTenantCodeEventListener, @Autowired EntityManagerFactory entityManagerFactory) {
        // The manager's data source follows the current tenant, while its entity manager factory
        // is the single shared one.
        NebulaMultiDataSourceTransactionManager dataSourceTransactionManager = new NebulaMultiDataSourceTransactionManager(appDataSourceCacheProvider, requestTenantCodeEventListener, entityManagerFactory);
        // If commit throws, the transaction is rolled back rather than left open.
        dataSourceTransactionManager.setRollbackOnCommitFailure(true);
        // A method that joins an existing transaction must declare compatible isolation and
        // read-only settings; otherwise Spring throws IllegalTransactionStateException instead of
        // silently joining.
        dataSourceTransactionManager.setValidateExistingTransaction(true);
        return dataSourceTransactionManager;
    }

}
