/*
 * Strategy that checks whether it can handle a data source and dialect, then builds its
 * EntityManagerFactory.
 */
package com.torvevio.nebula.europa.database.sdk.strategy;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

/**
 * 构建EntityManager 构造
 *
 */
public interface EntityManagerBuildingStrategy {

	boolean canBuild(DataSource dataSource, String dialect);

	EntityManagerFactory build(DataSource dataSource);
}
