/*
 * Spring Data JPA repository for TenantDomain rows: bulk deletes by tenant or by domain, a single
 * lookup by domain, and a native report of app types per tenant for one bucket.
 */
package com.torvevio.nebula.gateway.local.repository;

import com.torvevio.nebula.gateway.local.entity.TenantDomain;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 主要用于对tenant_domain表数据进行数据库基础操作
 */
@Repository(value = "_TenantDomainRepository")
public interface TenantDomainRepository extends JpaRepository<TenantDomain, String>, JpaSpecificationExecutor<TenantDomain> {

	/**
	 * 通过所属租户ID删除所有符合条件的租户域名数据
	 *
	 * @param tenantServerId
	 *            父级数据ID
	 */
	@Modifying
	@Query("delete from TenantDomain where tenantInfo.id = :tenantInfoId")
	void deleteByTenantInfo(@Param(value = "tenantInfoId") String tenantServerId);

	@Modifying
	@Query("delete from TenantDomain where domain = :domain")
	void deleteByDomain(@Param(value = "domain") String domain);

	/**
	 * Single result by exact domain; returns null when no row matches.
	 */
	@Query("from TenantDomain t " +
			" where t.domain = :domain")
	TenantDomain findByDomain(@Param(value = "domain") String domain);

	/**
	 * Groups rows with external = 0 by app type and tenant, then joins tenant and bucket. The
	 * where clause on bucket_info.id drops rows that the left joins left without a bucket. Each
	 * returned row holds app_type, bucket_code and tenant_code, in that order.
	 */
	@Query(value = " select tenant_domain.app_type , bucket_info.bucket_code , tenant_info.tenant_code " +
			" from ( " +
			"  select app_type,tenant_id,count(*) as groupCount " +
			"  from tenant_domain where external = 0 GROUP BY app_type , tenant_id) tenant_domain " +
			" left join tenant_info on tenant_info.id = tenant_domain.tenant_id " +
			" left join bucket_info on bucket_info.id = tenant_info.bucket_info_id " +
			" where bucket_info.id =:id ", nativeQuery = true)
	Object[][] findByBucketInfo(@Param(value = "id") String id);
}
