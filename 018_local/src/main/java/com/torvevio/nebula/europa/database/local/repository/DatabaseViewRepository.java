/*
 * Loads a database view together with its parameter conditions, metadata conditions, orders,
 * external fields and data source in a single JPQL query, looked up either by id or by europa code
 * within a tenant.
 */
package com.torvevio.nebula.europa.database.local.repository;

import com.torvevio.nebula.europa.database.local.entity.DatabaseViewEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The left fetch joins multiply rows: 2 parameter conditions and 3 orders give 6 joined rows for
 * one view, and distinct folds them back into one entity. Each method returns null when nothing
 * matches, and Spring Data raises an exception if the europa code and tenant select more than one
 * view.
 */
@Repository("databaseViewRepository")
public interface DatabaseViewRepository extends JpaRepository<DatabaseViewEntity, String>, JpaSpecificationExecutor<DatabaseViewEntity> {

    /**
     * 根据ID 查询
     *
     * @param id
     * @return
     */
    @Query("select distinct d from DatabaseViewEntity d " +
            " left join fetch d.databaseViewParameterConditions dvp" +
            " left join fetch d.databaseViewMateDataConditions dvm" +
            " left join fetch d.databaseViewOrders dvo " +
            " left join fetch d.databaseViewExternalFields dvef " +
            " left join fetch d.dataSource ds " +
            " where d.id = :id ")
    DatabaseViewEntity findDetailsById(@Param("id") String id);

    /**
     * 根据EuropaCode 查询数据库视图
     *
     * @param europaCode
     * @param tenantCode
     * @return
     */
    @Query("select distinct d from DatabaseViewEntity d " +
            " left join fetch d.databaseViewParameterConditions dvp" +
            " left join fetch d.databaseViewMateDataConditions dvm" +
            " left join fetch d.databaseViewOrders dvo " +
            " left join fetch d.databaseViewExternalFields dvef " +
            " left join fetch d.dataSource ds " +
            " where d.europaCode = :europaCode and d.tenantCode = :tenantCode ")
    DatabaseViewEntity findByEuropaCodeAndTenantCode(@Param("europaCode") String europaCode, @Param("tenantCode") String tenantCode);

}
