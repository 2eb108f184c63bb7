/*
 * Sets up Hibernate database-per-tenant JPA, where each app code maps to its own data source. The
 * connection provider and tenant resolver beans are placed into the Hibernate properties of the
 * primary entity manager factory bean. Building that factory bean also registers the injected data
 * source under the default app code in the shared AppDataSourceCacheProvider. An
 * open-entity-manager-in-view filter is bound to that factory bean by name, and a thread pool with
 * its own thread factory serves default data source queries.
 */
package com.torvevio.platform.datasource.configuration;

import com.torvevio.platform.common.event.RequestAppCodeEventListener;
import com.torvevio.platform.datasource.event.DefaultRequestMultiDataSourceEventListener;
import com.torvevio.platform.datasource.event.RequestMultiDataSourceEventListener;
import com.torvevio.platform.datasource.service.AppDataSourceService;
import com.torvevio.platform.datasource.service.internal.AppDataSourceCacheProvider;
import com.torvevio.platform.datasource.service.internal.AppIdentifierResolver;
import com.torvevio.platform.datasource.service.internal.MultiAppDataSourceConnectionProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.hibernate.MultiTenancyStrategy;
import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.hibernate.engine.jdbc.connections.spi.MultiTenantConnectionProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigurationPackages;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.autoconfigure.domain.EntityScanPackages;
import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.support.OpenEntityManagerInViewFilter;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * JPA 多租户配置类，注册默认应用编码对应的数据源，
 * 用于根据应用编码获取数据库连接
 */
@Configuration
@EntityScan(basePackages = "com.torvevio.platform.datasource.entity")
@EnableJpaRepositories(basePackages = "com.torvevio.platform.datasource.repository")
@ComponentScan(basePackages = "com.torvevio.platform.datasource")
@EnableTransactionManagement
@EnableAsync
public class MultiDataSourceConfiguration implements BeanFactoryAware {

    private static final Logger log = LoggerFactory.getLogger(MultiDataSourceConfiguration.class);

    /**
     * The application's single configured data source; it is cached below as the data source of
     * the default app code.
     */
    @Autowired
    private DataSource dataSource;

    @Autowired
    private RequestAppCodeEventListener requestAppCodeEventListener;

    @Autowired
    private JpaProperties jpaProperties;

    /**
     * Defaults to Spring Boot's physical naming strategy when the property is absent; it is
     * written after the copied JPA properties, so it overrides any naming strategy key found
     * there.
     */
    @Value("${spring.jpa.hibernate.naming.physical-strategy:org.springframework.boot.orm.jpa.hibernate.SpringPhysicalNamingStrategy}")
    private String physicalNamingStrategy;

    /**
     * Spring sets this through setBeanFactory before the bean methods run;
     * entityManagerFactoryBean reads the entity scan and auto-configuration packages from it.
     */
    private BeanFactory beanFactory;

    @Bean
    public MultiTenantConnectionProvider multiTenantConnectionProvider() {
        return new MultiAppDataSourceConnectionProvider();
    }

    @Bean
    public CurrentTenantIdentifierResolver currentTenantIdentifierResolver() {
        return new AppIdentifierResolver();
    }

    /**
     * Registered only when the context has no other RequestMultiDataSourceEventListener, so an
     * application can supply its own.
     */
    @Bean
    @ConditionalOnMissingBean
    public RequestMultiDataSourceEventListener getRequestAppDataSourceEventListener() {
        return new DefaultRequestMultiDataSourceEventListener();
    }

    @Bean
    @Primary
    public LocalContainerEntityManagerFactoryBean entityManagerFactoryBean(
            MultiTenantConnectionProvider connectionProvider,
            CurrentTenantIdentifierResolver tenantIdentifierResolver) {
        log.debug("正在初始化多租户配置信息");
        LocalContainerEntityManagerFactoryBean localBean =
                new LocalContainerEntityManagerFactoryBean();
        localBean.setPersistenceUnitName("tenant-database-persistence-unit");

        HibernateJpaVendorAdapter hibernateJpaVendorAdapter =
                new HibernateJpaVendorAdapter();
        hibernateJpaVendorAdapter.setShowSql(jpaProperties.isShowSql());
        hibernateJpaVendorAdapter.setGenerateDdl(jpaProperties.isGenerateDdl());
        localBean.setJpaVendorAdapter(hibernateJpaVendorAdapter);

        Map<String, Object> hibernateProps = new LinkedHashMap<>();
        // The spring.jpa.properties entries are copied first so that every key put afterwards
        // replaces a same-named entry.
        hibernateProps.putAll(this.jpaProperties.getProperties());

        hibernateProps.put("hibernate.physical_naming_strategy", physicalNamingStrategy);

        // With the DATABASE strategy, Hibernate gets each session's connection from the connection
        // provider, keyed by the tenant id from the resolver, instead of sharing one connection
        // pool.
        hibernateProps.put("hibernate.multiTenancy", MultiTenancyStrategy.DATABASE);
        hibernateProps.put("hibernate.multi_tenant_connection_provider", connectionProvider);
        hibernateProps.put("hibernate.tenant_identifier_resolver", tenantIdentifierResolver);

        Map<String, String> properties = jpaProperties.getProperties();
        String dialect = null;
        if (properties != null) {
            dialect = properties.get("hibernate.dialect");
        }
        // A missing or blank dialect falls back to MySQL 5 InnoDB; for example, hibernate.dialect
        // set to an empty string still ends up as MySQL5InnoDBDialect.
        if (StringUtils.isBlank(dialect)) {
            dialect = "org.hibernate.dialect.MySQL5InnoDBDialect";
        }
        hibernateProps.put("hibernate.dialect", dialect);

        // Startup fails with this message if the listener gives a blank default code. Calling the
        // bean method goes through the configuration proxy, so the data source lands in the same
        // cache bean that the transaction manager and other users receive.
        String defaultAppCode = requestAppCodeEventListener.onRequestDefaultAppCode();
        Validate.notBlank(defaultAppCode, "未获取默认的应用信息，请检查配置项!!");
        getAppDataSourceCacheProvider().addDataSource(defaultAppCode, dataSource);

        // 将ROOT 路径下默认的Entity 扫描目录加入
        List<String> packages = new ArrayList<>(EntityScanPackages.get(this.beanFactory).getPackageNames());
        // Auto-configuration packages are added to the @EntityScan packages, so the application
        // root package is always scanned as well.
        if (AutoConfigurationPackages.has(beanFactory)) {
            packages.addAll(AutoConfigurationPackages.get(beanFactory));
        }
        // If neither @EntityScan nor auto-configuration supplies a package, only this
        // configuration class's own package is scanned.
        String[] entityPackages = packages.toArray(new String[0]);
        if (ArrayUtils.isNotEmpty(entityPackages)) {
            localBean.setPackagesToScan(entityPackages);
        } else {
            localBean.setPackagesToScan(new String[]{this.getClass().getPackage().getName()});
        }

        localBean.setJpaPropertyMap(hibernateProps);

        return localBean;
    }

    @Bean
    public EntityManagerFactory entityManagerFactory(
            LocalContainerEntityManagerFactoryBean entityManagerFactoryBean) {
        // Exposes the factory built by the factory bean as a plain EntityManagerFactory bean for
        // injection, for example into the transaction manager.
        return entityManagerFactoryBean.getObject();
    }

    @Bean
    public OpenEntityManagerInViewFilter openEntityManagerInViewFilter() {
        OpenEntityManagerInViewFilter filter =
                new OpenEntityManagerInViewFilter();
        // The filter finds the factory by bean name, so this string must match the
        // entityManagerFactoryBean method name; renaming that method would leave the filter
        // without a factory.
        filter.setEntityManagerFactoryBeanName("entityManagerFactoryBean");
        return filter;
    }

    @Bean
    public AppDataSourceCacheProvider getAppDataSourceCacheProvider() {
        return new AppDataSourceCacheProvider();
    }

    @Component("_defaultDatasourceThreadFactory")
    public static class DefaultDatasourceThreadFactory implements ThreadFactory {

        private AtomicInteger count = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            // incrementAndGet runs before the name is built, so the threads are numbered from 1:
            // defaultDatasourceQuery-thread-1, -2 and so on.
            String threadName = "defaultDatasourceQuery-thread-" + count.incrementAndGet();
            Thread initProcessEnvironmentThread = new Thread(r, threadName);
            return initProcessEnvironmentThread;
        }
    }

    @Bean("_defaultDatasourceExecutor")
    public ThreadPoolExecutor getDefaultDatasourceExecutor(AppDataSourceService appDataSourceService, DefaultDatasourceThreadFactory threadFactory) {
        // The LinkedBlockingDeque has no bound, so once 5 threads are busy new tasks wait in the
        // queue and the pool does not grow toward its maximum of 10; the one-minute keep-alive
        // applies only to threads above the core size.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(5, 10, 1L, TimeUnit.MINUTES, new LinkedBlockingDeque(), threadFactory);
        return threadPoolExecutor;
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }
}
