/*
 * Builds a filtered, paged button query: optional filters from the dto are appended as one
 * condition string to both a select and a count HQL query. Both queries and the named parameters
 * are then handed to the inherited queryByConditions together with the Pageable.
 */
package com.torvevio.nebula.competence.local.repository.internal;

import com.torvevio.nebula.common.repository.PageRepositoryImpl;
import com.torvevio.nebula.competence.local.dto.ButtonDto;
import com.torvevio.nebula.competence.local.entity.ButtonEntity;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 按钮管理数据层自定义查询实现
 */
@Repository
public class ButtonRepositoryImpl implements ButtonRepositoryCustom, PageRepositoryImpl {

	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	@Override
	public Page<ButtonEntity> findByConditions(Pageable pageable, ButtonDto button) {
		// "where 1=1" lets every optional filter begin with " AND " whichever others apply; with a
		// null dto or all filters blank, both queries cover every button.
		StringBuilder hql = new StringBuilder("from ButtonEntity co where 1=1 ");
		StringBuilder countHql = new StringBuilder("select count(*) from ButtonEntity co where 1=1 ");
		StringBuilder condition = new StringBuilder();
		Map<String, Object> parameter = new HashMap<String, Object>();
		if (button != null) {
			if (StringUtils.isNotBlank(button.getName())) {
				// Name and buttonDesc match as substrings, so "sub" becomes like '%sub%', while
				// code must match exactly.
				condition.append(" AND co.name like CONCAT('%',CONCAT( :name,'%')) ");
				parameter.put("name", button.getName());
			}
			if (StringUtils.isNotBlank(button.getCode())) {
				condition.append(" AND co.code = :code ");
				parameter.put("code", button.getCode());
			}
			if (StringUtils.isNotBlank(button.getButtonDesc())) {
				condition.append(" AND co.buttonDesc like CONCAT('%',CONCAT( :buttonDesc,'%'))  ");
				parameter.put("buttonDesc", button.getButtonDesc());
			}
			// Effective is tested for null, not blankness, so a false value still filters.
			if (button.getEffective() != null) {
				condition.append(" AND co.effective = :effective ");
				parameter.put("effective", button.getEffective());
			}
		}
		// The same condition text goes into both queries so the total count matches the filtered
		// rows; each put above pairs with its append, so the map holds only names used.
		countHql.append(condition);
		hql.append(condition);
		return queryByConditions(entityManager, hql.toString(), countHql.toString(), parameter, pageable,
			false, null);
	}
}
