/*
 * Spring Data repository for EuropaInfoEntity with String ids, combining the standard CRUD
 * methods, Specification queries and the EuropaInfoRepositoryCustom methods.
 */
package com.torvevio.nebula.europa.local.repository;

import com.torvevio.nebula.europa.local.entity.EuropaInfoEntity;
import com.torvevio.nebula.europa.local.repository.internal.EuropaInfoRepositoryCustom;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository("europaInfoRepository")
public interface EuropaInfoRepository extends EuropaInfoRepositoryCustom, JpaRepository<EuropaInfoEntity, String>, JpaSpecificationExecutor<EuropaInfoEntity>{

	/**
	 * Derived query on tenantCode and code; it returns null when no row matches, and the unique
	 * index prevents more than one match.
	 */
	public EuropaInfoEntity findByTenantCodeAndCode(String tenantCode, String europaInfoCode);
}
