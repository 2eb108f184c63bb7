/*
 * Spring Data JPA repository for GatewayInfo rows keyed by a String id, adding lookups by id and
 * by gateway code and a count by code.
 */
package com.torvevio.nebula.gateway.local.repository;

import com.torvevio.nebula.gateway.local.entity.GatewayInfo;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 主要用于对gateway_info表数据进行数据库基础操作
 */
@Repository(value = "_GatewayInfoRepository")
public interface GatewayInfoRepository extends JpaRepository<GatewayInfo, String>, JpaSpecificationExecutor<GatewayInfo> {

	/**
	 * 通过ID查找gateway_info的详情
	 *
	 * @param id
	 *            ID值
	 * @return
	 */
	@Query(value = "select distinct gatewayInfo from GatewayInfo gatewayInfo  where gatewayInfo.id=:id ")
	GatewayInfo findDetailsById(@Param(value = "id") String id);

	/**
	 * 根据网关编码查找网关信息
	 * @param gatewayCode
	 * @return
	 */
	@Query(" from GatewayInfo f where f.gatewayCode = :gatewayCode")
	GatewayInfo findByGatewayCode(@Param(value = "gatewayCode") String gatewayCode);


	/**
	 * Derived count by gateway code; 0 means the code is unused.
	 */
	long countByGatewayCode(String gatewayCode);
}
