/*
 * Strategy contract for building a JPA EntityManagerFactory from a DataSource.
 */
package com.torvevio.nebula.europa.database.sdk.service;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

/**
 * EntityManager构造策略接口
 *
 */
public interface EntityManagerBuildingStrategy {

    /**
     * Reports whether this strategy supports the given data source and database type.
     */
    public boolean canBuild(DataSource dataSource, String databaseType);

    EntityManagerFactory build(DataSource dataSource);

}
