/*
 * Registers the multi-data-source transaction manager as the primary bean named
 * transactionManager. @Transactional methods that name no manager therefore run against the data
 * source of the current request's app code.
 */
package com.torvevio.platform.datasource.configuration;

import com.torvevio.platform.common.event.RequestAppCodeEventListener;
import com.torvevio.platform.datasource.NebulaMultiDataSourceTransactionManager;
import com.torvevio.platform.datasource.service.internal.AppDataSourceCacheProvider;

import javax.persistence.EntityManagerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * 多数据源事务管理器配置
 */
@Configuration
public class NebulaTransactionConfig {

    @Primary
    @Bean(name = "transactionManager")
    public PlatformTransactionManager getTransactionManager(@Autowired AppDataSourceCacheProvider appDataSourceCacheProvider,
                                                            @Autowired RequestAppCodeEventListener requestAppCodeEventListener,
                                                            @Autowired EntityManagerFactory entityManagerFactory) {
        NebulaMultiDataSourceTransactionManager dataSourceTransactionManager = new NebulaMultiDataSourceTransactionManager(
                appDataSourceCacheProvider,
                requestAppCodeEventListener,
                entityManagerFactory
        );
        // If a commit fails, the manager performs a rollback rather than leaving the transaction
        // in an undefined state.
        dataSourceTransactionManager.setRollbackOnCommitFailure(true);
        // A method that joins an existing transaction is rejected when its declared isolation
        // level or read-only flag differs from the outer transaction's.
        dataSourceTransactionManager.setValidateExistingTransaction(true);
        return dataSourceTransactionManager;
    }
}
