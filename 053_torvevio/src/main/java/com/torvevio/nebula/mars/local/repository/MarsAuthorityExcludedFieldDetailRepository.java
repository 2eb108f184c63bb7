/*
 * Spring Data repository for MarsAuthorityExcludedFieldDetailEntity, keyed by String id. It adds a
 * bulk native delete by authority id, a native select by authority id, and a JPQL lookup that
 * finds rows by their authority's code instead of its id.
 */
package com.torvevio.nebula.mars.local.repository;

import com.torvevio.nebula.mars.local.entity.MarsAuthorityExcludedFieldDetailEntity;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * Description: 数据权限设定中已被排除显示的字段信息
 * </p>
 * 
 */
@Repository("marsAuthorityExcludedFieldDetailRepository")
public interface MarsAuthorityExcludedFieldDetailRepository
		extends JpaRepository<MarsAuthorityExcludedFieldDetailEntity, String>, JpaSpecificationExecutor<MarsAuthorityExcludedFieldDetailEntity> {

	/**
	 * 根据marsAuthorityId删除所有以此数据权限id的数据项目
	 * 
	 * @param marsAuthorityId
	 */
	@Modifying
	@Query(value = "delete from engine_mars_authority_excluded_field_detail  "+
			"where engine_mars_authority_excluded_field_detail.mars_authority_id = :marsAuthorityId ", nativeQuery = true)
	void deleteByMarsAuthorityid(@Param("marsAuthorityId") String marsAuthorityId);
	
	/**
	 * Joins each row to its MarsAuthorityEntity and keeps rows whose authority code is in the
	 * given set, so codes {A, B} return every excluded field of authorities A and B. The fetch
	 * join fills the lazy marsAuthority in the same query, and distinct drops the duplicate
	 * parents the join can produce.
	 */
	@Query("select distinct f from MarsAuthorityExcludedFieldDetailEntity f "+
			" inner join fetch f.marsAuthority m "+
			" where m.code in :marsAuthorityCodes "+
			" ")
	Set<MarsAuthorityExcludedFieldDetailEntity> findByMarsAuthorityCodes(@Param("marsAuthorityCodes") Set<String> marsAuthorityCodes);
	
	/**
	 * Native select by the raw mars_authority_id column, returning an empty list when none match.
	 * The authority itself is not fetched.
	 */
	@Query(value = "select * from engine_mars_authority_excluded_field_detail "+
			" where engine_mars_authority_excluded_field_detail.mars_authority_id = :marsAuthorityId ", nativeQuery = true)
	List<MarsAuthorityExcludedFieldDetailEntity> findByMarsAuthorityId(@Param("marsAuthorityId") String marsAuthorityId);
}
