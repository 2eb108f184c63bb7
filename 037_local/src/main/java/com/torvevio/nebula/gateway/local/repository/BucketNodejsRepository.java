/*
 * Spring Data JPA repository for BucketNodejs rows keyed by a String id, with the same query
 * shapes as the BucketBoot repository: fetch joins to bucketInfo, app types read through native
 * SQL, and derived "in" lookups.
 */
package com.torvevio.nebula.gateway.local.repository;

import com.torvevio.nebula.gateway.local.entity.BucketNodejs;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 主要用于对bucket_nodejs表数据进行数据库基础操作
 */
@Repository(value = "_BucketNodejsRepository")
public interface BucketNodejsRepository extends JpaRepository<BucketNodejs, String>, JpaSpecificationExecutor<BucketNodejs> {

	/**
	 * 根据关联的所属集群组查询所有符合条件的前端nodejs数据
	 *
	 * @param id
	 *            对应的父级数据ID
	 * @return
	 */
	@Query(value = "select distinct bucketNodejs from BucketNodejs bucketNodejs  left join fetch bucketNodejs.bucketInfo bucketNodejs_bucketInfo  where bucketNodejs_bucketInfo.id = :id  order by bucketNodejs.ip ")
	List<BucketNodejs> findDetailsByBucketInfo(@Param(value = "id") String id);

	/**
	 * 根据所属集群组ID查询前端nodejs的应用类型（去重并排序）
	 *
	 * @param id
	 *            对应的父级数据ID
	 * @return
	 */
	@Query(nativeQuery = true, value = "select app_type from bucket_nodejs  where bucket_info_id = :bucketInfoId  group by app_type  order by app_type")
	List<Integer> findAppTypeById(@Param(value = "bucketInfoId") String id);

	/**
	 * 通过ID查找前端nodejs的详情
	 *
	 * @param id
	 *            ID值
	 * @return
	 */
	@Query(value = "select distinct bucketNodejs from BucketNodejs bucketNodejs  left join fetch bucketNodejs.bucketInfo bucketNodejs_bucketInfo  where bucketNodejs.id=:id ")
	BucketNodejs findDetailsById(@Param(value = "id") String id);


	/**
	 * Fetch-joins bucketInfo and filters by bucket id, app type and group code together, ordering
	 * by ip. A row with no bucket cannot match, because the where clause tests bi.id.
	 */
	@Query("from BucketNodejs nj " +
			" left join fetch nj.bucketInfo bi " +
			" where bi.id = :bucketId and nj.appType = :appType and nj.groupCode = :groupCode " +
			" order by nj.ip ")
	List<BucketNodejs> findByBucketIdAndAppTypeAndGroupCode(
			@Param(value = "bucketId") String bucketId,
			@Param(value = "appType") Integer appType,
			@Param(value = "groupCode") String groupCode);

	/**
	 * Takes a List of ids, unlike the Collection that the boot repository takes; duplicates
	 * collapse in the returned Set, and ids with no row are absent.
	 */
	Set<BucketNodejs> findByIdIn(List<String> ids);
}
