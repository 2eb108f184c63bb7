/*
 * Builds a Hibernate EntityManagerFactory over a given DataSource, used only for running native
 * SQL. canBuild accepts a non-null source whose dialect string matches, ignoring case, the desc of
 * some DatabaseType constant. build then configures and initializes a
 * LocalContainerEntityManagerFactoryBean with no scanned packages, schema generation off, and
 * JpaStatementInspector registered as the statement inspector. build repeats none of canBuild's
 * checks.
 */
package com.torvevio.nebula.europa.database.local.service;

import com.torvevio.nebula.common.enums.DatabaseType;
import com.torvevio.nebula.datasource.interceptor.JpaStatementInspector;
import com.torvevio.nebula.europa.database.sdk.strategy.EntityManagerBuildingStrategy;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.stereotype.Component;

/**
 * 为数据视图的查询构建EntityManagerFactory：基于指定数据源的Hibernate实体管理工厂，不映射任何实体，只用于执行数据视图的原生SQL。
 * 支持的数据库类型为DatabaseType中的MySQL（MariaDB）、Oracle和PostgreSQL
 */
@Component("HibernateEntityManagerBuildingStrategy")
public class HibernateEntityManagerBuildingStrategy implements EntityManagerBuildingStrategy {

	@Override
	public boolean canBuild(DataSource dataSource, String dialect) {
		return dataSource != null && this.matchedDatabaseType(dialect) != null;
	}

	@Override
	public EntityManagerFactory build(DataSource dataSource) {
		LocalContainerEntityManagerFactoryBean factoryBean = new LocalContainerEntityManagerFactoryBean();
		// The unit name carries the DataSource's identity hash in hex. For example, hash 305419896
		// gives "europa-dataview-12345678", so factories built for different source objects
		// normally get different names.
		factoryBean.setPersistenceUnitName("europa-dataview-" + Integer.toHexString(System.identityHashCode(dataSource)));
		factoryBean.setDataSource(dataSource);
		// 没有实体，只执行原生SQL；方言由Hibernate根据数据库连接的元数据确定
		factoryBean.setPackagesToScan(new String[0]);
		factoryBean.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		Map<String, Object> properties = new HashMap<>();
		properties.put("hibernate.hbm2ddl.auto", "none");
		// the view's SQL passes the program's repository interceptors too (the data authority of mars)
		properties.put("hibernate.session_factory.statement_inspector", JpaStatementInspector.class.getName());
		factoryBean.setJpaPropertyMap(properties);
		// This call is what actually creates the factory. getObject is only meaningful after it,
		// so the two calls must stay in this order.
		factoryBean.afterPropertiesSet();
		return factoryBean.getObject();
	}

	/**
	 * A linear scan over DatabaseType.values() that returns the first constant whose desc equals
	 * the dialect, ignoring case. If nothing matches it returns null, and canBuild is then false.
	 */
	private DatabaseType matchedDatabaseType(String dialect) {
		for (DatabaseType databaseType : DatabaseType.values()) {
			if (StringUtils.equalsIgnoreCase(databaseType.getDesc(), dialect)) {
				return databaseType;
			}
		}
		return null;
	}
}
