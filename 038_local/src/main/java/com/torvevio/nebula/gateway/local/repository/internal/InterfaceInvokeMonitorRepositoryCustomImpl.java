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

/**
 * The data and count queries share one condition fragment and parameter map, so the total always
 * matches the filtered rows.
 */
@Repository("_InterfaceInvokeMonitorRepositoryCustomImpl")
public class InterfaceInvokeMonitorRepositoryCustomImpl implements InterfaceInvokeMonitorRepositoryCustom, PageRepositoryImpl {
    @Autowired
    @PersistenceContext
    private EntityManager entityManager;
    @Override
    public Page<InterfaceInvokeMonitor> findByConditions(Pageable pageable, InterfaceMonitorMappingDto conditions) {
        // A null conditions object is treated as no filter, so every row is returned page by page.
        if (conditions == null) {
            conditions = new InterfaceMonitorMappingDto();
        }
        // "where 1 = 1" lets each optional filter start with " AND " whether or not an earlier
        // filter was added.
        StringBuilder hql = new StringBuilder("from InterfaceMonitorMapping imm where 1 = 1");
        StringBuilder countHql = new StringBuilder("select count(*) from InterfaceMonitorMapping imm where 1 = 1");
        StringBuilder condition = new StringBuilder();
        // Keys must match the :name placeholders exactly, and only filters that were added are put
        // here.
        Map<String, Object> parameters = new HashMap<>();
        // 租户编号
        String tenantCode = conditions.getTenantCode();
        // Blank strings are skipped like null, so "  " matches every tenant rather than an empty
        // code.
        if (StringUtils.isNotBlank(tenantCode)) {
            condition.append(" AND imm.tenantCode = :tenantCode ");
            parameters.put("tenantCode", tenantCode);
        }
        String bucketCode = conditions.getBucketCode();
        if (StringUtils.isNotBlank(bucketCode)) {
            condition.append(" AND imm.bucketCode = :bucketCode ");
            parameters.put("bucketCode", bucketCode);
        }
        String groupCode = conditions.getGroupCode();
        if (StringUtils.isNotBlank(groupCode)) {
            condition.append(" AND imm.groupCode = :groupCode ");
            parameters.put("groupCode", groupCode);
        }
        // 调用类型
        Integer invokeType = conditions.getInvokeType();
        if (invokeType != null) {
            condition.append(" AND imm.invokeType = :invokeType ");
            parameters.put("invokeType", invokeType);
        }
        // 来源域名（模糊匹配）
        String sourceDomain = conditions.getSourceDomain();
        if (StringUtils.isNotBlank(sourceDomain)) {
            // Substring match. The value is bound, not inlined, but a '%' or '_' in the input
            // still acts as a wildcard.
            condition.append(" AND imm.sourceDomain like CONCAT('%',:sourceDomain,'%') ");
            parameters.put("sourceDomain", sourceDomain);
        }
        // 目标域名（模糊匹配）
        String targetDomain = conditions.getTargetDomain();
        if (StringUtils.isNotBlank(targetDomain)) {
            condition.append(" AND imm.targetDomain like CONCAT('%',:targetDomain,'%') ");
            parameters.put("targetDomain", targetDomain);
        }
        // Ordering goes only on the data query; the count query gets the same filter without it.
        hql.append(condition).append(" order by imm.targetDomain desc ");
        countHql.append(condition);
        return queryByConditions(entityManager, hql.toString(), countHql.toString(), parameters, pageable, false, null);
    }
}
