/*
 * Declares the paged, filtered monitor search that InterfaceInvokeMonitorConditionsRepositoryImpl
 * implements with native SQL and that InterfaceInvokeMonitorRepository inherits.
 */
package com.torvevio.nebula.monitor.local.repository;

import com.torvevio.nebula.monitor.local.entity.InterfaceInvokeMonitor;
import com.torvevio.nebula.monitor.sdk.vo.InterfaceInvokeMonitorVo;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * 分页-条件查询
 * <p></p>
 *
 */
@Repository("_InterfaceInvokeMonitorConditionsRepository")
public interface InterfaceInvokeMonitorConditionsRepository {

    /**
     * The filter entity may be null; the implementation shown treats it as an empty filter.
     */
    Page<InterfaceInvokeMonitorVo> findByConditions(Pageable pageable, InterfaceInvokeMonitor interfaceInvokeMonitor);

}
