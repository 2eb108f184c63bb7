/*
 * Builds a paged role search in HQL from a condition object. Each non-blank field adds an AND
 * clause and its named parameter to one shared condition string. That string goes into a count
 * query, and may then gain an ORDER BY that ranks selected roles first before being added to the
 * main query. Both queries and the shared parameter map are passed to the inherited
 * queryByConditions along with the entity manager.
 */
package com.torvevio.nebula.rbac.local.repository.internal;

import com.torvevio.nebula.common.repository.PageRepositoryImpl;
import com.torvevio.nebula.rbac.local.dto.RoleConditionDto;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class RoleRepositoryImpl implements RoleRepositoryCustom, PageRepositoryImpl {
	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	@Override
	public Page<RoleEntity> findByConditions(RoleConditionDto conditions, Pageable pageable) {
		// The always-true "1 = 1" lets every optional clause below begin with AND.
		StringBuilder hql = new StringBuilder("from RoleEntity r where 1 = 1");
		StringBuilder countHql = new StringBuilder("select count(*) from RoleEntity r where 1 = 1 ");
		StringBuilder condition = new StringBuilder();
		Map<String, Object> parameter = new HashMap<>();
		if (StringUtils.isNotBlank(conditions.getTenantCode())) {
			condition.append(" AND r.tenantCode = :tenantCode ");
			parameter.put("tenantCode", conditions.getTenantCode());
		}
		if (StringUtils.isNotBlank(conditions.getNeId())) {
			condition.append(" AND r.id <> :nEid ");
			parameter.put("nEid", conditions.getNeId());
		}
		if (StringUtils.isNotBlank(conditions.getNeRoleCode())) {
			condition.append(" AND r.roleCode <> :neRoleCode ");
			parameter.put("neRoleCode", conditions.getNeRoleCode());
		}
		if (StringUtils.isNotBlank(conditions.getRoleCode())) {
			condition.append(" AND r.roleCode = :roleCode ");
			parameter.put("roleCode", conditions.getRoleCode());
		}
		if (StringUtils.isNotBlank(conditions.getRoleName())) {
			// Matches the name as a substring, so "adm" finds any role whose name contains "adm".
			condition.append(" AND r.roleName like CONCAT('%',CONCAT( :roleName, '%')) ");
			parameter.put("roleName", conditions.getRoleName());
		}
		if (conditions.getStatus() != null) {
			condition.append(" AND r.tstatus = :tstatus ");
			parameter.put("tstatus", conditions.getStatus());
		}
		// Merges the list of selected ids with the single selected id; the single id is appended
		// last and so gets the highest index.
		List<String> selectedIds = Lists.newArrayList();
		if(!CollectionUtils.isEmpty(conditions.getSelectedIds())) {
			selectedIds.addAll(conditions.getSelectedIds());
		}
		if(StringUtils.isNotBlank(conditions.getSelectedId())) {
			selectedIds.add(conditions.getSelectedId());
		}
		List<String> selectedCodeList = Lists.newArrayList();
		if(!CollectionUtils.isEmpty(conditions.getSelectedCodeList())) {
			selectedCodeList.addAll(conditions.getSelectedCodeList());
		}
		if(StringUtils.isNotBlank(conditions.getSelectedCode())) {
			selectedCodeList.add(conditions.getSelectedCode());
		}
		// The count takes the conditions without the ordering below.
		countHql.append(condition);
		// Ids take precedence: when any selected id is present, the selected codes are ignored for
		// ordering.
		if (!CollectionUtils.isEmpty(selectedIds)) {
			condition.append(" order by CASE");
			// For ids [a, b] this builds WHEN r.id = :roleCode_1 THEN :index_1 WHEN r.id =
			// :roleCode_0 THEN :index_0 ELSE -1 END desc, so b ranks 1, a ranks 0 and every other
			// row ranks -1; sorting descending lists b, then a, then the rest.
			for (int i = selectedIds.size() - 1; i >= 0; i--) {
				// The "roleCode_" prefix also names id parameters here, and it cannot clash with
				// the code branch because only one branch runs.
				String roleId = "roleCode_" + i;
				String index = "index_" + i;
				condition.append("  WHEN r.id = :").append(roleId);
				condition.append(" THEN :").append(index);
				parameter.put(index, i);
				parameter.put(roleId, selectedIds.get(i));
			}
			condition.append(" ELSE -1 END desc");
		} else if (!CollectionUtils.isEmpty(selectedCodeList)) {
			condition.append(" order by CASE");
			// Same ranking as for ids, matched on role code instead, so a later code in the list
			// sorts earlier in the results.
			for (int i = selectedCodeList.size() - 1; i >= 0; i--) {
				String roleCode = "roleCode_" + i;
				String index = "index_" + i;
				condition.append("  WHEN r.roleCode = :").append(roleCode);
				condition.append(" THEN :").append(index);
				parameter.put(index, i);
				parameter.put(roleCode, selectedCodeList.get(i));
			}
			condition.append(" ELSE -1 END desc");
		}

		// The main query receives the conditions plus any ORDER BY, while the count query already
		// holds only the conditions.
		hql.append(condition);

		return this.queryByConditions(
				this.entityManager,
				hql.toString(),
				countHql.toString(),
				parameter,
				pageable,
				false,
				null);
	}
}
