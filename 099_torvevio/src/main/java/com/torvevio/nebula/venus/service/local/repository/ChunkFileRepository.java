/*
 * Spring Data JPA repository for chunked-upload main records, keyed by String ID. Besides the
 * inherited CRUD and specification queries, it declares one JPQL query returning a tenant's
 * records created strictly before a given cutoff, which expiry cleanup uses.
 */
package com.torvevio.nebula.venus.service.local.repository;

import com.torvevio.nebula.venus.service.local.entity.ChunkFileEntity;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The specification executor allows criteria-built queries alongside the declared one, and the
 * bean name given here is what injection by name must use.
 */
@Repository("ChunkFileRepository")
public interface ChunkFileRepository extends JpaRepository<ChunkFileEntity, String>, JpaSpecificationExecutor<ChunkFileEntity> {

    /**
     * 获取过期的文件分块信息
     *
     * @param expireDate 过期时间
     * @param tenantCode 租户编码
     */
    @Query("from ChunkFileEntity ofe where ofe.createTime < :expireDate and ofe.tenantCode= :tenantCode")
    List<ChunkFileEntity> findExpireChunk(@Param("expireDate") Date expireDate, @Param("tenantCode") String tenantCode);
}
