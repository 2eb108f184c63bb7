/*
 * Spring Data JPA repository for excluded-field detail rows. Native SQL deletes or lists the rows
 * of one authority id, and a JPQL query collects the rows of all authorities whose codes appear in
 * a given set.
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

@Repository("marsAuthorityExcludedFieldDetailRepository")
public interface MarsAuthorityExcludedFieldDetailRepository extends JpaRepository<MarsAuthorityExcludedFieldDetailEntity, String>, JpaSpecificationExecutor<MarsAuthorityExcludedFieldDetailEntity> {


    /**
     * Bulk native delete by authority id; it needs an active transaction and leaves entities
     * already loaded in the persistence context unchanged.
     */
    @Modifying
    @Query(value = "delete from engine_mars_auth_exc_field_d  where engine_mars_auth_exc_field_d.mars_authority_id = :marsAuthorityId ", nativeQuery = true)
    void deleteByMarsAuthorityid(@Param("marsAuthorityId") String marsAuthorityId);

    /**
     * The fetch join loads each row's authority in the same query, and distinct together with the
     * Set return type keeps each row once; the inner join drops rows that have no authority.
     */
    @Query(value = "select distinct f from MarsAuthorityExcludedFieldDetailEntity f  " +
            "inner join fetch f.marsAuthority m  " +
            "where m.code in :marsAuthorityCodes  ")
    Set<MarsAuthorityExcludedFieldDetailEntity> findByMarsAuthorityCodes(@Param("marsAuthorityCodes") Set<String> marsAuthorityCodes);


    /**
     * Native list by authority id; returns an empty list when nothing matches.
     */
    @Query(value = "select * from engine_mars_auth_exc_field_d  where engine_mars_auth_exc_field_d.mars_authority_id = :marsAuthorityId ", nativeQuery = true)
    List<MarsAuthorityExcludedFieldDetailEntity> findByMarsAuthorityId(@Param("marsAuthorityId") String marsAuthorityId);
}
