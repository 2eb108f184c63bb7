/*
 * A Spring Data JPA repository for DefaultCompetenceEntity, keyed by a String id. It offers the
 * inherited CRUD, paging and Specification queries, plus a derived single lookup by competenceCode
 * and a JPQL bulk lookup by a list of codes.
 */
package com.torvevio.nebula.competence.tacit.local.repository;

import com.torvevio.nebula.competence.tacit.local.entity.DefaultCompetenceEntity;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 功能模块服务 Repository 类
 * 
 */
@Repository
public interface DefaultCompetenceRepository extends JpaRepository<DefaultCompetenceEntity, String>, JpaSpecificationExecutor<DefaultCompetenceEntity> {

	/**
	 * 根据功能模块编号，查找对应的功能模块实体信息
	 * 
	 * @param competenceCode
	 *            功能模块对应的编号信息
	 * @return 返回数据库中存在的功能模块实体信息
	 */
	public DefaultCompetenceEntity findByCompetenceCode(String competenceCode);

	/**
	 * Matches each entity whose competenceCode is in the list. Codes with no row add nothing, so
	 * the set can be smaller than the input.
	 */
	@Query("from DefaultCompetenceEntity c where c.competenceCode in (:competenceCodes) ")
	public Set<DefaultCompetenceEntity> findByCompetenceCodes(@Param("competenceCodes") List<String> competenceCodeList);
}
