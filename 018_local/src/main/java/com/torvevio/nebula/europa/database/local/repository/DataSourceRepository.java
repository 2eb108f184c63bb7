/*
 * Spring Data JPA access to data source rows keyed by a String id. Two native updates set t_status
 * for a list of codes within one tenant: 0 to disable and 1 to enable. They are @Modifying native
 * statements that write straight to the table, so DataSourceEntity instances already loaded in the
 * persistence context keep their old status. findByCodeAndTenantCode is derived from its name. The
 * two JPQL list queries return a tenant's data sources sorted by code descending, and one of them
 * also filters on a given tstatus.
 */
package com.torvevio.nebula.europa.database.local.repository;

import com.torvevio.nebula.europa.database.local.entity.DataSourceEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Every query here filters on tenant, so a code that belongs to another tenant is neither updated
 * nor returned, even if it is listed.
 */
@Repository("DataSourceRepository")
public interface DataSourceRepository extends JpaRepository<DataSourceEntity, String>, JpaSpecificationExecutor<DataSourceEntity> {

    /**
     * 根据编号批量禁用
     *
     * @param codes
     * @param tenantCode
     */
    @Modifying
    @Query(value = "update europa_databasesource set t_status = 0 where tenant_code = :tenantCode and code in (:codes)", nativeQuery = true)
    void updateDisable(@Param("codes") String[] codes, @Param("tenantCode") String tenantCode);

    /**
     * 根据编号批量启用
     *
     * @param codes
     * @param tenantCode
     */
    @Modifying
    @Query(value = "update europa_databasesource set t_status = 1 where tenant_code = :tenantCode and code in (:codes)", nativeQuery = true)
    void updateEnable(@Param("codes") String[] codes, @Param("tenantCode") String tenantCode);

    /**
     * 根据编号查找
     *
     * @param code
     * @param tenantCode
     * @return
     */
    DataSourceEntity findByCodeAndTenantCode(String code, String tenantCode);

    /**
     * 查找数据源视图列表信息
     *
     * @param tstatus
     * @param tenantCode
     * @return
     */
    @Query("from DataSourceEntity dataSourceEntity  where dataSourceEntity.tstatus = :tstatus and dataSourceEntity.tenantCode = :tenantCode order by dataSourceEntity.code desc ")
    List<DataSourceEntity> findByTstatusAndTenantCode(@Param("tstatus") Integer tstatus, @Param("tenantCode") String tenantCode);

    /**
     * 查找数据源视图列表信息
     *
     * @param tenantCode
     * @return
     */
    @Query("from DataSourceEntity dataSourceEntity  where dataSourceEntity.tenantCode = :tenantCode order by dataSourceEntity.code desc ")
    List<DataSourceEntity> findByTenantCode(@Param("tenantCode") String tenantCode);

}
