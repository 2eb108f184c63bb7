/*
 * Spring Data JPA repository for authority detail rows, adding native SQL that deletes or lists
 * every row of engine_mars_auth_detail belonging to one authority id.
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

@Repository("marsAuthorityDetailRepository")
public interface MarsAuthorityDetailRepository extends JpaRepository<MarsAuthorityDetailEntity, String>, JpaSpecificationExecutor<MarsAuthorityDetailEntity> {


    /**
     * Native bulk delete: the caller needs an active transaction, and entities already loaded in
     * the persistence context are not updated by it.
     */
    @Modifying
    @Query(value = "delete from engine_mars_auth_detail where engine_mars_auth_detail.mars_authority_id = :marsAuthorityId ", nativeQuery = true)
    void deleteByMarsAuthorityid(@Param("marsAuthorityId") String marsAuthorityId);

    /**
     * Plain native select on the same column; an unknown id yields an empty list.
     */
    @Query(value = "select * from engine_mars_auth_detail where engine_mars_auth_detail.mars_authority_id = :marsAuthorityId ", nativeQuery = true)
    List<MarsAuthorityDetailEntity> findByMarsAuthorityId(@Param("marsAuthorityId") String marsAuthorityId);
}
