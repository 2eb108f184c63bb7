/*
 * Declares the custom query contract for InterfaceInvokeMonitor entities. It offers one method, a
 * paged lookup filtered by an InterfaceMonitorMappingDto, which
 * InterfaceInvokeMonitorRepositoryCustomImpl implements by building JPQL text for a shared paging
 * helper.
 */
package com.torvevio.nebula.gateway.local.repository.internal;

import com.torvevio.nebula.gateway.local.dto.InterfaceMonitorMappingDto;
import com.torvevio.nebula.gateway.local.entity.InterfaceInvokeMonitor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository("_InterfaceMonitorMappingRepositoryCustom")
public interface InterfaceInvokeMonitorRepositoryCustom {
    /**
     * 按条件分页查询
     *
     * @param pageable   分页查询条件
     * @param conditions 查询条件
     * @return 当前分页数据结果集
     */
    Page<InterfaceInvokeMonitor> findByConditions(Pageable pageable, InterfaceMonitorMappingDto conditions);
}
