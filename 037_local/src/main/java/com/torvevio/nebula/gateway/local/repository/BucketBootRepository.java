/*
 * Spring Data JPA repository for BucketBoot rows keyed by a String id: derived methods are built
 * from their names, and annotated ones run the given JPQL or native SQL.
 */
package com.torvevio.nebula.gateway.local.repository;

import com.torvevio.nebula.gateway.local.entity.BucketBoot;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 主要用于对bucket_springboot表数据进行数据库基础操作
 */
@Repository(value = "_BucketBootRepository")
public interface BucketBootRepository extends JpaRepository<BucketBoot, String>, JpaSpecificationExecutor<BucketBoot> {

	/**
	 * 查询所有符合条件的微服务主机数据，主机数据将会详细到每一个细节数据
	 *
	 * @param id
	 *            对应的父级数据ID
	 * @return
	 */
	@Query(value = "select distinct bucketBoot from BucketBoot bucketBoot  left join fetch bucketBoot.bucketInfo bucketBoot_bucketInfo  where bucketBoot_bucketInfo.id = :id  order by bucketBoot.ip ")
	List<BucketBoot> findDetailsByBucketInfo(@Param(value = "id") String id);

	/**
	 * 根据所属集群组ID查询微服务主机的应用类型（去重并排序）
	 *
	 * @param bucketInfoId
	 *            父级数据ID
	 * @return
	 */
	@Query(nativeQuery = true, value = "select app_type from bucket_springboot  where bucket_info_id =:bucketInfoId  group by app_type  order by app_type ")
	List<Integer> findAppTypeById(@Param(value = "bucketInfoId") String bucketInfoId);

	/**
	 * 通过ID查找微服务主机数据的详情
	 *
	 * @param id
	 *            ID值
	 * @return
	 */
	@Query(value = "select distinct bucketBoot from BucketBoot bucketBoot  left join fetch bucketBoot.bucketInfo bucketBoot_bucketInfo  where bucketBoot.id=:id ")
	BucketBoot findDetailsById(@Param(value = "id") String id);

	/**
	 * The bucketInfo fetch join loads the parent together with each row. All three filters must
	 * match, and results are ordered by ip; unlike the queries above, no distinct is applied.
	 */
	@Query("from BucketBoot bb " +
			" left join fetch bb.bucketInfo bi " +
			" where bi.id = :bucketId and bb.appType = :appType and bb.groupCode = :groupCode " +
			" order by bb.ip ")
	List<BucketBoot> findByBucketIdAndAppTypeAndGroupCode(
			@Param(value = "bucketId") String bucketId,
			@Param(value = "appType") Integer appType,
			@Param(value = "groupCode") String groupCode);

	/**
	 * Derived "in" query over ids; ids with no row are simply absent, and the Set return type
	 * drops duplicate entities.
	 */
	Set<BucketBoot> findByIdIn(Collection<String> ids);
}
