package com.torvevio.nebula.gateway.local.repository;

import com.torvevio.nebula.gateway.local.entity.InterfaceInvokeMonitorSecret;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 接口调用监控-密钥 repository 对象
 */
@Repository("_InterfaceInvokeMonitorSecretRepository")
public interface InterfaceInvokeMonitorSecretRepository
		extends
			JpaRepository<InterfaceInvokeMonitorSecret, String>,
			JpaSpecificationExecutor<InterfaceInvokeMonitorSecret> {
	
	/**
	 * 根据接口调用词条的id查找密钥信息
	 * 
	 * @param interfaceInvokeMonitorId  接口调用监控的id
	 * @return 密钥对象的集合
	 */
	@Query("from InterfaceInvokeMonitorSecret s where s.interfaceInvokeMonitor.id = :interfaceInvokeMonitorId ")
	List<InterfaceInvokeMonitorSecret> findByInterfaceInvokeMonitorId(@Param("interfaceInvokeMonitorId") String interfaceInvokeMonitorId);

	/**
	 * 根据appKey和密钥查找一个密钥详情信息
	 * 
	 * @param appKey appKey
	 * @param secretKey 密钥
	 * @return 密钥对象
	 */
	@Query("select distinct m from InterfaceInvokeMonitorSecret m "
			+ " left join fetch m.items s "
			+ " left join fetch m.interfaceInvokeMonitor i "
			+ " where i.appKey = :appKey and m.secret = :secretKey ")
	InterfaceInvokeMonitorSecret findDetailsByAppKeyAndSecretKey(@Param("appKey") String appKey, @Param("secretKey") String secretKey);
	
	/**
	 * 根据接口调用监控的id删除所有的信息
	 * 
	 * @param interfaceInvokeMonitorId  接口调用监控的id
	 */
	@Modifying
	@Query(value = "delete from interface_invoke_monitor_secret where interface_invoke_monitor_id = :interfaceInvokeMonitorId ", nativeQuery = true)
	void deleteByInterfaceInvokeMonitorId(@Param("interfaceInvokeMonitorId") String interfaceInvokeMonitorId);
}
