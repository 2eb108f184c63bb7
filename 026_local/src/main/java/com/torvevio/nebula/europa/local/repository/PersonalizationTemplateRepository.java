/*
 * Spring Data repository for PersonalizationTemplateEntity with String ids. Both custom queries
 * fetch the linked EuropaInfoEntity in the same select, so callers can read it without a further
 * load.
 */
package com.torvevio.nebula.europa.local.repository;

import com.torvevio.nebula.europa.local.entity.PersonalizationTemplateEntity;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository("PersonalizationTemplateRepository")
public interface PersonalizationTemplateRepository extends JpaRepository<PersonalizationTemplateEntity, String>, JpaSpecificationExecutor<PersonalizationTemplateEntity> {

	/**
	 * The left join keeps a template even when europaInfo is null. Because tenant and code are
	 * unique together, at most one entity is returned.
	 */
	@Query("from PersonalizationTemplateEntity p left join fetch p.europaInfo e where p.tenantCode = :tenantCode and p.code = :code ")
	public PersonalizationTemplateEntity findByTenantCodeAndCode(@Param("tenantCode") String tenantCode, @Param("code") String code);

	/**
	 * Filtering on e.code makes the left join act as an inner join, so templates without a linked
	 * view never match. The result is a Set because several templates may point to one view.
	 */
	@Query("from PersonalizationTemplateEntity p left join fetch p.europaInfo e where p.tenantCode = :tenantCode and e.code = :europaInfoCode ")
	public Set<PersonalizationTemplateEntity> findByTenantCodeAndEuropaInfoCode(@Param("tenantCode") String tenantCode, @Param("europaInfoCode") String europaInfoCode);
}
