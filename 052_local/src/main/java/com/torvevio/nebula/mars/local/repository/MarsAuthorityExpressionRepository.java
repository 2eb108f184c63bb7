/*
 * Spring Data JPA repository for authority expression entities keyed by a String id. It joins
 * standard CRUD, specification queries and the custom methods from MarsAuthorityRepositoryCustom.
 */
package com.torvevio.nebula.mars.local.repository;

import com.torvevio.nebula.mars.local.entity.MarsAuthorityExpressionEntity;
import com.torvevio.nebula.mars.local.repository.internal.MarsAuthorityRepositoryCustom;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 数据授权表达式实体类 Repository
 *
 */
@Repository("MarsAuthorityExpressionEntity")
public interface MarsAuthorityExpressionRepository extends MarsAuthorityRepositoryCustom, JpaRepository<MarsAuthorityExpressionEntity, String>, JpaSpecificationExecutor<MarsAuthorityExpressionEntity> {

    /**
     * Derived query that needs both codes to match. It returns null when no row matches, and
     * Spring Data throws when more than one row does.
     */
    MarsAuthorityExpressionEntity findByTenantCodeAndListCode(String tenantCode, String listCode);
}
