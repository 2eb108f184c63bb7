/*
 * Answers the paged condition search for InterfaceInvokeMonitor by building two JPQL strings, a
 * data query and a count query. Both share one filter fragment and one named-parameter map, and
 * both go to queryByConditions from PageRepositoryImpl along with the injected EntityManager.
 */
package com.torvevio.nebula.gateway.local.repository.internal;

import com.torvevio.nebula.gateway.local.dto.InterfaceMonitorMappingDto;
import com.torvevio.nebula.gateway.local.entity.InterfaceInvokeMonitor;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository("_InterfaceInvokeMonitorRepositoryCustomImpl")
public class InterfaceInvokeMonitorRepositoryCustomImpl implements InterfaceInvokeMonitorRepositoryCustom, PageRepositoryImpl {
    @Autowired
    @PersistenceContext
    private EntityManager entityManager;
    @Override
    public Page<InterfaceInvokeMonitor> findByConditions(Pageable pageable, InterfaceMonitorMappingDto conditions) {
        // A null filter is replaced by an empty DTO so the getters below can run; with no tenant
        // code set, the search returns every row.
        if (conditions == null) {
            conditions = new InterfaceMonitorMappingDto();
        }
        // The always-true where 1 = 1 lets each filter start with AND, however many filters apply.
        StringBuilder hql = new StringBuilder("from InterfaceInvokeMonitor imm where 1 = 1");
        StringBuilder countHql = new StringBuilder("select count(*) from InterfaceInvokeMonitor imm where 1 = 1");
        StringBuilder condition = new StringBuilder();
        Map<String, Object> parameters = new HashMap<>();
        // 租户编号
        String tenantCode = conditions.getTenantCode();
        if (StringUtils.isNotBlank(tenantCode)) {
            condition.append(" AND imm.tenantCode = :tenantCode ");
            parameters.put("tenantCode", tenantCode);
        }
        // InterfaceInvokeMonitor has no bucket, group, invoke type or domain fields, so only the
        // tenant code filters.
        // Ordering goes only on the data query; the count query gets the same filter without it.
        hql.append(condition).append(" order by imm.tenantCode desc ");
        countHql.append(condition);
        // Example: tenantCode t1 gives a data query ending in AND imm.tenantCode = :tenantCode
        // order by imm.tenantCode desc, a count query with the same AND clause, and the parameters
        // {tenantCode=t1}.
        return queryByConditions(entityManager, hql.toString(), countHql.toString(), parameters, pageable, false, null);
    }
}
