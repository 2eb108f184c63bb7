/*
 * Spring Data JPA repository for TenantInfo rows keyed by a String id. Its queries select tenants
 * by gateway code, tenant code or state, and fetch-join their domains, current and previous
 * buckets and gateway as each query needs. Set return types together with distinct remove the
 * duplicate tenant rows caused by joining the domain collection.
 */
package com.torvevio.nebula.gateway.local.repository;

import com.torvevio.nebula.gateway.local.entity.TenantInfo;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 主要用于对tenant_info表数据进行数据库基础操作
 */
@Repository(value = "_TenantInfoRepository")
public interface TenantInfoRepository extends JpaRepository<TenantInfo, String>, JpaSpecificationExecutor<TenantInfo> {

	/**
	 * 重写原有方法，以达到根据创建时间排序来查询所有符合条件的客户数据
	 *
	 * @return
	 */
	@Override
	@Query(value = "from TenantInfo b order by b.createTime ")
	List<TenantInfo> findAll();

	/**
	 * Loads every tenant under a gateway with its domains, bucket and gateway already fetched; the
	 * filter on gi excludes tenants without a bucket or gateway.
	 */
	@Query(value = "select distinct tenantServer from TenantInfo tenantServer" +
			" left join fetch tenantServer.tenantDomains td " +
			" left join fetch tenantServer.bucketInfo bi " +
			" left join fetch bi.gatewayInfo gi " +
			" where gi.gatewayCode = :gatewayCode")
	Set<TenantInfo> findDetailsByGatewayCode(@Param(value = "gatewayCode") String gatewayCode);

	/**
	 * Like the query above but keeps only tenants with state 1 and fetches only bucketInfo; the
	 * gateway is reached through an implicit path, not a fetch.
	 */
	@Query(value = "select distinct tenantServer from TenantInfo tenantServer " +
			"left join fetch tenantServer.bucketInfo bi " +
			" where bi.gatewayInfo.gatewayCode = :gatewayCode and tenantServer.state = 1")
	Set<TenantInfo> findByGatewayCode(@Param(value = "gatewayCode") String gatewayCode);

	/**
	 * Matches a tenant code within one gateway, returns null if none matches, and fails if several
	 * tenants share that code under the gateway.
	 */
	@Query(value = "from TenantInfo tenantInfo " +
			" left join fetch tenantInfo.bucketInfo bi " +
			" left join fetch bi.gatewayInfo gi " +
			" where gi.gatewayCode = :gatewayCode AND tenantInfo.tenantCode =:tenantCode ")
	TenantInfo findByGatewayCodeAndTenantCode(@Param(value = "gatewayCode") String gatewayCode,
														@Param(value = "tenantCode") String tenantCode);

	/**
	 * 通过ID查找客户数据的详情
	 *
	 * @param id
	 *            ID值
	 * @return
	 */
	@Query(value = "select distinct tenantServer from TenantInfo tenantServer  left join fetch tenantServer.previousBucketInfo tenantServer_previousBucketInfo  left join fetch tenantServer.bucketInfo tenantServer_bucketInfo " +
			" left join fetch tenantServer.tenantDomains domains " +
			" where tenantServer.id=:id ")
	TenantInfo findDetailsById(@Param(value = "id") String id);

	/**
	 * Same fetch plan as findDetailsById, keyed by tenant code instead of id.
	 */
	@Query(value = "select distinct tenantServer from TenantInfo tenantServer  left join fetch tenantServer.previousBucketInfo tenantServer_previousBucketInfo  left join fetch tenantServer.bucketInfo tenantServer_bucketInfo " +
			" left join fetch tenantServer.tenantDomains domains " +
			" where tenantServer.tenantCode=:tenantCode ")
	TenantInfo findDetailsByTenantCode(@Param(value = "tenantCode") String tenantCode);

	/**
	 * Returns 0 when no tenant has the code, so callers can check whether a code is taken.
	 */
	long countByTenantCode(String tenantCode);

	/**
	 * Counts tenants with the given webKey; 0 means it is unused.
	 */
	long countByWebKey(String webKey);

	/**
	 * Derived query returning all tenants whose state equals the argument, such as 1, the value
	 * findByGatewayCode filters on.
	 */
	List<TenantInfo> findByState(Integer state);
}
