/*
 * Spring Data JPA repository for BucketInfo rows keyed by a String id. Fetch-join queries load
 * linked gateway, boot and nodejs data in one query, and distinct together with Set return types
 * collapses the repeated parent rows that joins to collections produce. Single-entity methods
 * return null when nothing matches.
 */
package com.torvevio.nebula.gateway.local.repository;

import com.torvevio.nebula.gateway.local.entity.BucketInfo;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 主要用于对bucket_info表数据进行数据库基础操作
 */
@Repository(value = "_BucketInfoRepository")
public interface BucketInfoRepository extends JpaRepository<BucketInfo, String>, JpaSpecificationExecutor<BucketInfo> {

	/**
	 * 重写原有方法，以达到根据创建时间排序来查询所有符合条件的微服务集群组数据
	 *
	 * @return
	 */
	@Override
	@Query(value = "from BucketInfo b order by b.createTime ")
	List<BucketInfo> findAll();

	/**
	 * 查询所有符合条件的微服务集群组数据，集群组数据将会详细到每一个细节数据
	 *
	 * @param id
	 *            对应的父级数据ID
	 * @return
	 */
	@Query(value = "select distinct bucketInfo from BucketInfo bucketInfo " +
			" left join fetch bucketInfo.gatewayInfo bucketInfo_gatewayInfo " +
			" where bucketInfo_gatewayInfo.id = :id " +
			" order by bucketInfo.bucketCode  ")
	List<BucketInfo> findDetailsByGatewayInfo(@Param(value = "id") String id);

	/**
	 * 通过关联配置的网关信息查询所有符合条件的微服务集群组数据
	 *
	 * @param gatewayCode
	 *            网关编码
	 * @return
	 */
	@Query(value = "select distinct bucketInfo from BucketInfo bucketInfo  " +
			"left join fetch bucketInfo.bucketNodejss bjs " +
			" left join fetch bucketInfo.bucketBoots bbs " +
			" left join fetch bucketInfo.gatewayInfo bg " +
			" where bg.gatewayCode = :gatewayCode")
	Set<BucketInfo> findDetailsByGatewayCode(@Param(value = "gatewayCode") String gatewayCode);

	/**
	 * 通过ID查找微服务集群组数据的详情
	 *
	 * @param id
	 *            ID值
	 * @return
	 */
	@Query(value = "select distinct bucketInfo from BucketInfo bucketInfo " +
			" left join fetch bucketInfo.gatewayInfo bucketInfo_gatewayInfo  where bucketInfo.id=:id ")
	BucketInfo findDetailsById(@Param(value = "id") String id);

	/**
	 * 根据bucket code 查找 BucketInfo
	 *
	 * @param bucketCode
	 * @return
	 */
	@Query(" from BucketInfo f where f.bucketCode = :bucketCode")
	BucketInfo findByBucketCode(@Param(value = "bucketCode") String bucketCode);

	/**
	 * 根据bucket code 查找 BucketInfo 详情
	 *
	 * @param bucketCode
	 * @return
	 */
	@Query("select distinct f from BucketInfo f" +
			" left join fetch f.gatewayInfo" +
			" left join fetch f.bucketBoots boots" +
			" left join fetch f.bucketNodejss nodejss" +
			" where f.bucketCode = :bucketCode")
	BucketInfo findDetailsByBucketCode(@Param(value = "bucketCode") String bucketCode);

	/**
	 * Derived count of rows whose approve flag equals the argument.
	 */
	long countByApprove(Boolean approve);

	/**
	 * Returns 0 when no row has this bucket code, so callers can test whether a code exists before
	 * using it.
	 */
	long countByBucketCode(String bucketCode);

	/**
	 * Derived "in" query; unknown ids add nothing to the returned list.
	 */
	List<BucketInfo> findByIdIn(List<String> ids);

	/**
	 * Only rows with expire false are considered. Because the return type is a single entity, more
	 * than one non-expired row with the same version code makes Spring Data throw an
	 * incorrect-result-size exception.
	 */
	@Query("from BucketInfo e where e.versionCode = :versionCode and e.expire = false")
	BucketInfo findByVersionCode(@Param("versionCode") String versionCode);

}
