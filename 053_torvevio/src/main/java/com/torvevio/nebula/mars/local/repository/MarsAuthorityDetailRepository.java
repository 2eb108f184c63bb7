/*
 * Spring Data repository for MarsAuthorityDetailEntity, keyed by String id, with native SQL
 * methods that select or delete detail rows by their mars_authority_id column. The delete is a
 * bulk statement, so entities already loaded in the persistence context are not updated by it.
 */
package com.torvevio.nebula.mars.local.repository;

import com.torvevio.nebula.mars.local.entity.MarsAuthorityDetailEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * Description: MarsAuthorityDetailEntity的操作repository
 * </p>
 * 
 */
@Repository("marsAuthorityDetailRepository")
public interface MarsAuthorityDetailRepository
		extends JpaRepository<MarsAuthorityDetailEntity, String>, JpaSpecificationExecutor<MarsAuthorityDetailEntity> {

	/**
	 * 根据marsAuthorityId删除所有以此数据权限id的数据项目
	 * 
	 * @param marsAuthorityId
	 */
	@Modifying
	@Query(value = "delete from engine_mars_authority_detail "+
			"where engine_mars_authority_detail.mars_authority_id = :marsAuthorityId ", nativeQuery = true)
	void deleteByMarsAuthorityid(@Param("marsAuthorityId") String marsAuthorityId);
	
	/**
	 * Native select of every detail row for one authority id, returning an empty list when none
	 * match. Its marsAuthority association stays lazy.
	 */
	@Query(value = "select * from engine_mars_authority_detail "+
			"where engine_mars_authority_detail.mars_authority_id = :marsAuthorityId ", nativeQuery = true)
	List<MarsAuthorityDetailEntity> findByMarsAuthorityId(@Param("marsAuthorityId") String marsAuthorityId);
}
