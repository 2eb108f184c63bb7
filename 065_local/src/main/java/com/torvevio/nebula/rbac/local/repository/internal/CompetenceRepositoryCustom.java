/*
 * Declares condition-based lookups for competence entities: both take a CompetenceConditionDto
 * filter, one returning a single Spring Data page and the other every matching entity.
 */
package com.torvevio.nebula.rbac.local.repository.internal;

import com.torvevio.nebula.rbac.local.dto.CompetenceConditionDto;
import com.torvevio.nebula.rbac.local.entity.CompetenceEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean; note the paged method takes Pageable first, the reverse
 * of the service-level findByConditions.
 */
@Repository
public interface CompetenceRepositoryCustom {

	/**
	 * 分页查询
	 *
	 * @param pageable
	 * @param dto
	 * @return
	 */
	Page<CompetenceEntity> findByConditions(Pageable pageable, CompetenceConditionDto dto);

	/**
	 * 全量列表查询
	 *
	 * @param dto
	 * @return
	 */
	List<CompetenceEntity> findAllByConditions(CompetenceConditionDto dto);
}
