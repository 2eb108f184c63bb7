package com.torvevio.nebula.europa.database.local.repository;

import com.torvevio.nebula.europa.database.local.entity.DatabaseSourceEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 数据源定义的持久化接口
 */
@Repository("DatabaseSourceRepository")
public interface DatabaseSourceRepository extends JpaRepository<DatabaseSourceEntity, String>, JpaSpecificationExecutor<DatabaseSourceEntity> {
	/**
	 * 将一批数据设置为失效数据
	 *
	 * @param codes
	 * 			数据源业务唯一编号
	 * @param tenantCode
	 * 			租户编码
	 */
	@Modifying
	@Query(value = "update europa_databasesource set t_status = 0 where tenant_code = :tenantCode and code in (:codes)", nativeQuery = true)
	void updateDisable(@Param("codes") String[] codes, @Param("tenantCode") String tenantCode);

	/**
	 * 将一批数据设置为有效数据
	 *
	 * @param codes
	 * 			数据源业务唯一编号
	 * @param tenantCode
	 * 			租户编码
	 */
	@Modifying
	@Query(value = "update europa_databasesource set t_status = 1 where tenant_code = :tenantCode and code in (:codes)", nativeQuery = true)
	void updateEnable(@Param("codes") String[] codes, @Param("tenantCode") String tenantCode);

	/**
	 * 根据数据源业务唯一编号查找符合条件的数据源对象
	 *
	 * @param code
	 * 			数据源业务唯一编号
	 * @param tenantCode
	 * 			租户编码
	 *
	 * @return 返回符合条件的数据源对象，如果未找到，则返回NULL
	 */
	DatabaseSourceEntity findByCodeAndTenantCode(String code, String tenantCode);

	/**
	 * 根据状态信息来查找相关的所有对应的租户对应的数据源
	 *
	 * @param tstatus
	 * 			对象状态
	 * @param tenantCode
	 * 			租户编码
	 *
	 * @return 返回相关的数据源列表
	 */
	@Query("from DatabaseSourceEntity dataSourceEntity  where dataSourceEntity.tstatus = :tstatus and dataSourceEntity.tenantCode = :tenantCode order by dataSourceEntity.code desc ")
	List<DatabaseSourceEntity> findByTstatusAndTenantCode(@Param("tstatus") Integer tstatus, @Param("tenantCode") String tenantCode);

	/**
	 * 根据租户编码查找当前租户对应的所有数据源
	 *
	 * @param tenantCode
	 * 			租户编码
	 *
	 * @return 返回当前租户对应的数据源列表
	 */
	@Query("from DatabaseSourceEntity dataSourceEntity  where dataSourceEntity.tenantCode = :tenantCode order by dataSourceEntity.code desc ")
	List<DatabaseSourceEntity> findByTenantCode(@Param("tenantCode") String tenantCode);
}
