package com.torvevio.nebula.gateway.local.repository;

import com.torvevio.nebula.gateway.local.entity.InterfaceInvokeMonitor;
import com.torvevio.nebula.gateway.local.repository.internal.InterfaceInvokeMonitorRepositoryCustom;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 接口调用监控 repository 对象
 *
 */
@Repository("_InterfaceInvokeMonitorRepository")
public interface InterfaceInvokeMonitorRepository
		extends
			InterfaceInvokeMonitorRepositoryCustom,
			JpaRepository<InterfaceInvokeMonitor, String>,
			JpaSpecificationExecutor<InterfaceInvokeMonitor> {
	
	/**
	 * 根据租户code查找接口调用监控对象
	 * 
	 * @param tenantCode
	 *            租户code
	 * @return 接口调用监控对象
	 */
	InterfaceInvokeMonitor findByTenantCode(String tenantCode);
	
	/**
	 * 根据appKey查找接口调用监控对象
	 * 
	 * @param appKey
	 * @return
	 */
	InterfaceInvokeMonitor findByAppKey(String appKey);
	
	/**
	 * 根据id查找对象详情
	 * 
	 * @param id
	 * @return
	 */
	@Query("select distinct m from InterfaceInvokeMonitor m "
			+ " left join fetch m.secrets s "
			+ " left join fetch s.items i "
			+ " where m.id = :id ")
	InterfaceInvokeMonitor findDetailsById(@Param("id") String id);
}
