/*
 * Builds a filtered, paged HQL query over InterfaceMonitorMapping and runs it through the shared
 * queryByConditions default method. One condition string is built from the filter fields. It is
 * appended to both the data query and the count query, so both match the same rows with the same
 * named parameters. Only the data query gets the ordering.
 */
package com.torvevio.nebula.gateway.local.repository.internal;

import com.torvevio.nebula.gateway.local.dto.InterfaceMonitorMappingDto;
import com.torvevio.nebula.gateway.local.entity.InterfaceMonitorMapping;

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
 * 上报地址映射表-自定义-实现
 *
 */
@Repository("_InterfaceMonitorMappingRepositoryCustomImpl")
public class InterfaceMonitorMappingRepositoryCustomImpl implements InterfaceMonitorMappingRepositoryCustom, PageRepositoryImpl {
    /**
     * Container-managed EntityManager, passed into queryByConditions on every call.
     */
    @Autowired
    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public Page<InterfaceMonitorMapping> findByConditions(Pageable pageable, InterfaceMonitorMappingDto dto) {
        // A null filter is replaced by an empty one, so every check below is skipped and all
        // mappings come back page by page.
        if (dto == null) {
            dto = new InterfaceMonitorMappingDto();
        }
        // The "where 1 = 1" lets every condition start with AND, whatever subset of filters is
        // set.
        StringBuilder hql = new StringBuilder("from InterfaceMonitorMapping imm where 1 = 1");
        StringBuilder countHql = new StringBuilder("select count(*) from InterfaceMonitorMapping imm where 1 = 1");
        StringBuilder condition = new StringBuilder();
        Map<String, Object> parameters = new HashMap<>();

        String tenantCode = dto.getTenantCode();
        if (StringUtils.isNotBlank(tenantCode)) {
            condition.append(" AND imm.tenantCode = :tenantCode ");
            parameters.put("tenantCode", tenantCode);
        }
        String bucketCode = dto.getBucketCode();
        if (StringUtils.isNotBlank(bucketCode)) {
            // a mapping belongs to the bucket of its tenant
            condition.append(" AND imm.tenantCode in (select ti.tenantCode from TenantInfo ti where ti.bucketInfo.bucketCode = :bucketCode) ");
            parameters.put("bucketCode", bucketCode);
        }
        String groupCode = dto.getGroupCode();
        if (StringUtils.isNotBlank(groupCode)) {
            condition.append(" AND imm.groupCode = :groupCode ");
            parameters.put("groupCode", groupCode);
        }
        Integer invokeType = dto.getInvokeType();
        if (invokeType != null) {
            condition.append(" AND imm.invokeType = :invokeType ");
            parameters.put("invokeType", invokeType);
        }
        String sourceDomain = dto.getSourceDomain();
        if (StringUtils.isNotBlank(sourceDomain)) {
            // Substring match: a sourceDomain of "api" becomes the pattern %api%, and the value
            // stays a bound parameter rather than text in the query.
            condition.append(" AND imm.sourceDomain like CONCAT('%',CONCAT(:sourceDomain,'%')) ");
            parameters.put("sourceDomain", sourceDomain);
        }
        String targetDomain = dto.getTargetDomain();
        if (StringUtils.isNotBlank(targetDomain)) {
            condition.append(" AND imm.targetDomain like CONCAT('%',CONCAT(:targetDomain,'%')) ");
            parameters.put("targetDomain", targetDomain);
        }

        // Only the data query is ordered, and the sort carried by the Pageable is not applied
        // here.
        hql.append(condition).append(" order by imm.targetDomain desc ");
        countHql.append(condition);
        // false selects HQL mode, so no result class is needed and entities come back as loaded.
        return this.queryByConditions(entityManager, hql.toString(), countHql.toString(), parameters, pageable, false, null);
    }
}
