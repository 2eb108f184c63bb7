/*
 * Builds HQL for competences filtered by code or comment text, type, status, leaf flag and role
 * membership within a tenant. findByConditions passes a select and a count query to the inherited
 * queryByConditions for one page. findAllByConditions runs the same select directly on the
 * EntityManager and returns every match. The filter blocks are duplicated, so a change to one must
 * be mirrored in the other.
 */
package com.torvevio.nebula.competence.local.repository.internal;

import com.torvevio.nebula.common.repository.PageRepositoryImpl;
import com.torvevio.nebula.competence.local.dto.CompetenceDto;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

 /**
  * 能力标识管理数据层自定义查询实现
  */
@Repository
public class CompetenceRepositoryImpl implements CompetenceRepositoryCustom, PageRepositoryImpl {

	@Autowired
	@PersistenceContext
	private EntityManager entityManager;
	/**
	 * TSTATUS is used as a parameter key and must equal the :tstatus placeholder name in the
	 * condition text.
	 */
	private static final String COMMENT ="comment";
	private static final String  TSTATUS ="tstatus";

	@Override
	public Page<CompetenceEntity> findByConditions(Pageable pageable, CompetenceDto competence) {
		// The page query fetches role mappings with distinct so each competence appears once; the
		// count query joins without fetch, since a fetch join cannot be used in a count, and counts
		// each competence once too.
		StringBuilder hql = new StringBuilder("select distinct co from CompetenceEntity co left join fetch co.roleMappings rmp where 1=1 ");
		StringBuilder countHql = new StringBuilder("select count(distinct co) from CompetenceEntity co left join co.roleMappings rmp where 1=1 ");
		StringBuilder condition = new StringBuilder();
		Map<String, Object> parameter = new HashMap<String, Object>();
		if (competence != null) {
			if (StringUtils.isNotBlank(competence.getCodeOrComment())) {
				// One parameter fills both placeholders, so searching "abc" keeps competences
				// whose comment or code contains abc.
				condition.append(" AND (co.comment like CONCAT('%',CONCAT( :codeOrComment,'%')) or co.code like CONCAT('%',CONCAT( :codeOrComment,'%'))) ");
				parameter.put("codeOrComment", competence.getCodeOrComment());
			}
			if(StringUtils.isNotBlank(competence.getType())){
				condition.append(" AND co.type = :type ");
				parameter.put("type", competence.getType());
			}
			if(competence.getTstatus()!=null ){
				condition.append(" AND co.tstatus = :tstatus ");
				parameter.put(TSTATUS, competence.getTstatus());
			}

			if(competence.getViewItem()!=null){
					condition.append(" AND co.viewItem = :viewItem ");
					// The dto holds a Boolean but the entity stores viewItem as an int, so true
					// binds 1 and false binds 0.
					parameter.put("viewItem", competence.getViewItem() ? 1 : 0);
			}


			// The role filter applies only when a tenant and a non-empty role list are both given;
			// either one alone adds no restriction. The exists subquery uses its own join, so the
			// fetch-joined roleMappings still loads every mapping of a matching competence, not
			// just the matching ones.
			if (StringUtils.isNotBlank(competence.getTenantCode()) && !CollectionUtils.isEmpty(competence.getRoleCodes()) ) {
				condition.append(" AND exists (select 1 from CompetenceEntity co2 join co2.roleMappings rmp2 where co2 = co AND rmp2.roleCode in (:roleCodes) AND rmp2.tenantCode = :tenantCode) ");
				parameter.put("roleCodes", competence.getRoleCodes());
				parameter.put("tenantCode", competence.getTenantCode());
			}
		}
		// Ordering is added to the select only; the count query needs none.
		hql.append(condition).append(" order by co.sortIndex , co.code ");
		countHql.append(condition);
		return queryByConditions(entityManager, hql.toString(), countHql.toString(), parameter, pageable, false, null);

	}

	@Override
	public List<CompetenceEntity> findAllByConditions(CompetenceDto competence) {
		StringBuilder hql = new StringBuilder("select distinct co from CompetenceEntity co left join fetch co.roleMappings rmp where 1=1 ");
		StringBuilder condition = new StringBuilder();
		Map<String, Object> parameter = new HashMap<String, Object>();
		if(competence != null){
			if (StringUtils.isNotBlank(competence.getCodeOrComment())) {
				condition.append(" AND (co.comment like CONCAT('%',CONCAT( :codeOrComment,'%')) or co.code like CONCAT('%',CONCAT( :codeOrComment,'%'))) ");
				parameter.put("codeOrComment", competence.getCodeOrComment());
			}
			if(StringUtils.isNotBlank(competence.getType())){
				condition.append(" AND co.type = :type ");
				parameter.put("type", competence.getType());
			}
			if(competence.getTstatus()!=null ){
				condition.append(" AND co.tstatus = :tstatus ");
				parameter.put(TSTATUS, competence.getTstatus());
			}
			if(competence.getViewItem()!=null){
					condition.append(" AND co.viewItem = :viewItem ");
					parameter.put("viewItem", competence.getViewItem() ? 1 : 0);
			}
			if (StringUtils.isNotBlank(competence.getTenantCode()) && !CollectionUtils.isEmpty(competence.getRoleCodes()) ) {
				condition.append(" AND exists (select 1 from CompetenceEntity co2 join co2.roleMappings rmp2 where co2 = co AND rmp2.roleCode in (:roleCodes) AND rmp2.tenantCode = :tenantCode) ");
				parameter.put("roleCodes", competence.getRoleCodes());
				parameter.put("tenantCode", competence.getTenantCode());
			}
		}
		hql.append(condition).append(" order by co.sortIndex , co.code ");
		// The query is untyped, so getResultList returns a raw list of CompetenceEntity rows.
		Query query = entityManager.createQuery(hql.toString());
		// Each map entry is bound by name; this works because every put is paired with the append
		// that adds its placeholder.
		parameter.forEach(query::setParameter);
		return query.getResultList();
	}
}
