/*
 * Declares the condition-based competence queries that CompetenceRepository inherits next to its
 * Spring Data methods. Both queries take a CompetenceDto holding the conditions: one returns a
 * page for the given Pageable, the other returns every match as a list.
 */
package com.torvevio.nebula.competence.local.repository.internal;

import com.torvevio.nebula.competence.local.dto.CompetenceDto;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
public interface CompetenceRepositoryCustom {

	/**
	 * 通过条件参数，查询符合条件的数据
	 * 
	 * @param pageable
	 *            分页数据
	 * @param competence
	 *            条件
	 * @return 查询结果
	 */
	public Page<CompetenceEntity> findByConditions(Pageable pageable, CompetenceDto competence);

	/**
	 * 根据条件查询出对应的权限数据
	 * 
	 * @param competence
	 * @return
	 */
	public List<CompetenceEntity> findAllByConditions(CompetenceDto competence);

}
