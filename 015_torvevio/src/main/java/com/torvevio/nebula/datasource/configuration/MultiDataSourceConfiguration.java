/*
 * Wires Hibernate for database-per-tenant multi-tenancy. It also registers the beans that the
 * tenant-aware transaction classes depend on. entityManagerFactoryBean combines the user's JPA
 * settings with the tenant connection provider and identifier resolver, a naming strategy and a
 * dialect. It then exposes that factory to repositories and to the open-in-view filter. The same
 * configuration registers the data source cache, the MyBatis transaction factory, a default event
 * listener and a small thread pool for default-data-source queries.
 */
package com.torvevio.nebula.datasource.configuration;

import com.torvevio.nebula.datasource.SpringManagedSyncTransactionFactory;
import com.torvevio.nebula.datasource.event.DefaultRequestMultiDataSourceEventListener;
import com.torvevio.nebula.datasource.event.RequestMultiDataSourceEventListener;
import com.torvevio.nebula.datasource.service.AppDataSourceService;
import com.torvevio.nebula.datasource.service.internal.AppDataSourceCacheProvider;
import com.torvevio.nebula.datasource.service.internal.AppIdentifierResolver;
import com.torvevio.nebula.datasource.service.internal.MultiAppDataSourceConnectionProvider;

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

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.transaction.TransactionFactory;
import org.hibernate.MultiTenancyStrategy;
import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.hibernate.engine.jdbc.connections.spi.MultiTenantConnectionProvider;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigurationPackages;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.autoconfigure.domain.EntityScanPackages;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateProperties;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateSettings;
import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.support.OpenEntityManagerInViewFilter;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * 基础配置
 */
@Configuration
@EntityScan(basePackages = "com.torvevio.nebula.datasource.entity")
@EnableJpaRepositories(basePackages = "com.torvevio.nebula.datasource.repository")
@ComponentScan(basePackages = { "com.torvevio.nebula.datasource" })
@EnableTransactionManagement
@EnableConfigurationProperties(HibernateProperties.class)
public class MultiDataSourceConfiguration implements BeanFactoryAware {

	@Autowired
	private JpaProperties jpaProperties;

	@Autowired
	private HibernateProperties hibernateProperties;

	// Falls back to Spring Boot's SpringPhysicalNamingStrategy when
	// spring.jpa.hibernate.naming.physical-strategy is unset, so table and column names match what
	// Boot would produce by default.
	@Value("${spring.jpa.hibernate.naming.physical-strategy:org.springframework.boot.orm.jpa.hibernate.SpringPhysicalNamingStrategy}")
	private String physicalNamingStrategy;

	// Set by Spring through BeanFactoryAware before the bean methods run. It is needed to read the
	// entity-scan and auto-configuration packages.
	private BeanFactory beanFactory;

	@Override
	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	
	// Registered as a bean so Spring wires it, then handed to Hibernate below as the per-tenant
	// connection source.
	@Bean
	public MultiTenantConnectionProvider multiTenantConnectionProvider() {
		return new MultiAppDataSourceConnectionProvider();
	}

	// Tells Hibernate which tenant identifier to use for each session. Hibernate passes that
	// identifier to the connection provider above.
	@Bean
	public CurrentTenantIdentifierResolver currentTenantIdentifierResolver() {
		return new AppIdentifierResolver();
	}

	// Primary, so injection points that ask for a LocalContainerEntityManagerFactoryBean receive
	// this one.
	@Primary
	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactoryBean(
			MultiTenantConnectionProvider connectionProvider,
			CurrentTenantIdentifierResolver tenantIdentifierResolver) {
		LocalContainerEntityManagerFactoryBean localBean = new LocalContainerEntityManagerFactoryBean();
		// Only a name for the persistence unit; packages are scanned below rather than read from a
		// persistence.xml.
		localBean.setPersistenceUnitName("tenant-database-persistence-unit");

		HibernateJpaVendorAdapter hibernateJpaVendorAdapter = new HibernateJpaVendorAdapter();
		hibernateJpaVendorAdapter.setShowSql(jpaProperties.isShowSql());
		hibernateJpaVendorAdapter.setGenerateDdl(jpaProperties.isGenerateDdl());
		localBean.setJpaVendorAdapter(hibernateJpaVendorAdapter);

		Map<String, Object> hibernateProps = new LinkedHashMap<>();
		// User JPA properties are copied first so that the naming, multi-tenancy and dialect
		// entries put afterwards override any keys with the same names. The spring.jpa.hibernate.*
		// settings (ddl-auto, naming) are added to them as Spring Boot's own factory would.
		hibernateProps.putAll(hibernateProperties.determineHibernateProperties(jpaProperties.getProperties(), new HibernateSettings()));
		// Put after the copied properties, so this value wins over any
		// hibernate.physical_naming_strategy the user supplied.
		hibernateProps.put("hibernate.physical_naming_strategy", physicalNamingStrategy);

		/**
		 * 指定具体的多应用策略，这里使用的多应用策略，是Hibernate内置的多应用策略
		 */
		hibernateProps.put("hibernate.multiTenancy", MultiTenancyStrategy.DATABASE);

		/**
		 * 指定自定义的多应用连接器
		 */
		hibernateProps.put("hibernate.multi_tenant_connection_provider", connectionProvider);

		/**
		 * 指定自定义的多应用标识器
		 */
		hibernateProps.put("hibernate.tenant_identifier_resolver", tenantIdentifierResolver);

		// The dialect is read from the raw spring.jpa.properties map, not from the merged map, so
		// it must be set under the exact key hibernate.dialect.
		Map<String, String> properties = jpaProperties.getProperties();
		String dialect = null;
		if (properties != null) {
			dialect = properties.get("hibernate.dialect");
		}
		// A null map, a missing key or a blank value all fall back to the MySQL 5 InnoDB dialect.
		if (StringUtils.isBlank(dialect)) {
			dialect = "org.hibernate.dialect.MySQL5InnoDBDialect";
		}
		hibernateProps.put("hibernate.dialect", dialect);

		// Entity packages are the @EntityScan packages plus the auto-configuration packages; only
		// when both are empty is this class's own package used.
		List<String> packages = new ArrayList<>(EntityScanPackages.get(beanFactory).getPackageNames());
		if (AutoConfigurationPackages.has(beanFactory)) {
			packages.addAll(AutoConfigurationPackages.get(beanFactory));
		}
		String[] entityPackages = packages.toArray(new String[] {});
		// For example, EntityScan packages [com.torvevio.nebula.datasource.entity] plus
		// auto-configuration packages [com.example] give two entries and both are scanned; the
		// fallback applies only when the combined list is empty.
		if (ArrayUtils.isNotEmpty(entityPackages)) {
			localBean.setPackagesToScan(entityPackages);
		} else {
			localBean.setPackagesToScan(this.getClass().getPackage().getName());
		}
		// Applied after every entry is set, so the final map carries the overrides described
		// above.
		localBean.setJpaPropertyMap(hibernateProps);
		return localBean;
	}

	@Bean
	public EntityManagerFactory entityManagerFactory(LocalContainerEntityManagerFactoryBean entityManagerFactoryBean) {
		// Exposes the built factory as its own bean; the transaction manager and repositories
		// inject this EntityManagerFactory.
		return entityManagerFactoryBean.getObject();
	}

	@Bean
	public OpenEntityManagerInViewFilter openEntityManagerInViewFilter() {
		OpenEntityManagerInViewFilter filter = new OpenEntityManagerInViewFilter();
		// The name must match the bean method name entityManagerFactoryBean, because the filter
		// looks the factory up by that bean name.
		filter.setEntityManagerFactoryBeanName("entityManagerFactoryBean");
		return filter;
	}

	/**
	 * 获取多应用隔离模式下事件监听器，默认实现
	 */
	@Bean
	@ConditionalOnMissingBean
	public RequestMultiDataSourceEventListener getRequestAppDataSourceEventListener() {
		// Used only when the application defines no RequestMultiDataSourceEventListener of its
		// own.
		return new DefaultRequestMultiDataSourceEventListener();
	}

	@Bean
	public AppDataSourceCacheProvider getAppDataSourceCacheProvider() {
		return new AppDataSourceCacheProvider();
	}

	@Bean
	public TransactionFactory getTransactionFactory() {
		// Injects SpringManagedSyncTransactionFactory's autowired fields, so MyBatis gets
		// tenant-aware transactions.
		return new SpringManagedSyncTransactionFactory();
	}
	
	@Component("_defaultDatasourceThreadFactory")
	public static class DefaultDatasourceThreadFactory implements ThreadFactory {

		private AtomicInteger count = new AtomicInteger(0);

		public Thread newThread(Runnable r) {
			// The counter is shared by every thread this factory creates, giving names like
			// defaultDatasourceQuery-thread-1, then -2, in creation order.
			String threadName = "defaultDatasourceQuery-thread-" + count.incrementAndGet();
			Thread thread = new Thread(r, threadName);
			return thread;
		}

	}

	@Bean("_defaultDatasourceExecutor")
	public ThreadPoolExecutor getDefaultDatasourceExecutor(AppDataSourceService appDataSourceService, DefaultDatasourceThreadFactory threadFactory) {
		// Starts at 5 core threads, with a maximum of 10 and a one-minute keep-alive. Because the
		// LinkedBlockingDeque has no capacity limit, ThreadPoolExecutor queues extra tasks instead
		// of creating threads beyond the core 5.
		ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(5, 10, 1, TimeUnit.MINUTES,
				new LinkedBlockingDeque<Runnable>(), threadFactory);
		return threadPoolExecutor;
	}

}
