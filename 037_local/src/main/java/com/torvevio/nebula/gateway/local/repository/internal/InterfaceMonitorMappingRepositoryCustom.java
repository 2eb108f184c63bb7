/*
 * Declares the extra paged, filtered lookup for interface monitor mappings that the implementation
 * in this package builds as HQL.
 */
package com.torvevio.nebula.gateway.local.repository.internal;

import com.torvevio.nebula.gateway.local.dto.InterfaceMonitorMappingDto;
import com.torvevio.nebula.gateway.local.entity.InterfaceMonitorMapping;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 上报地址映射表-自定义-接口定义
 *
 */
@Repository("_InterfaceMonitorMappingRepositoryCustom")
public interface InterfaceMonitorMappingRepositoryCustom {
    /**
     * Takes a page request and an optional filter object, and leaves out of the query any filter
     * field that is null or blank.
     */
    Page<InterfaceMonitorMapping> findByConditions(Pageable pageable, InterfaceMonitorMappingDto dto);
}
