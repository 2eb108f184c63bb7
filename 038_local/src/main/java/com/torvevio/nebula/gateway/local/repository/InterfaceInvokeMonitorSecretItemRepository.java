package com.torvevio.nebula.gateway.local.repository;

import com.torvevio.nebula.gateway.local.entity.InterfaceInvokeMonitorSecretItem;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 接口调用监控-密钥明细 repository对象
 *
 */
@Repository("_InterfaceInvokeMonitorSecretItemRepository")
public interface InterfaceInvokeMonitorSecretItemRepository
		extends JpaRepository<InterfaceInvokeMonitorSecretItem, String> , JpaSpecificationExecutor<InterfaceInvokeMonitorSecretItem>{

   /**
	 * 根据密钥id删除所有的明细内容
	 * 
	 * @param interfaceInvokeMonitorSecretId 密钥id
	 */
	@Modifying
	@Query(value = "delete from interface_invoke_monitor_secret_item where interface_invoke_monitor_secret_id = :interfaceInvokeMonitorSecretId ", nativeQuery = true)
	void deleteByInterfaceInvokeMonitorSecretId(@Param("interfaceInvokeMonitorSecretId") String interfaceInvokeMonitorSecretId);
}
