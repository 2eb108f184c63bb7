/*
 * Declares operations on log save cycles: updating one from an InterfaceInvokeLogCycleDto, listing
 * the cycle rows for a target system through findByApplicationName, and building an
 * InterfaceLogSaveCycleVo from a tenant code through findLogSaveCycleByLocalSystem. The three
 * methods share no state in this declaration, and callers can invoke them in any order.
 */
package com.torvevio.nebula.monitor.local.service;

import com.torvevio.nebula.monitor.local.dto.InterfaceInvokeLogCycleDto;
import com.torvevio.nebula.monitor.local.entity.InterfaceInvokeLogCycle;
import com.torvevio.nebula.monitor.sdk.vo.InterfaceLogSaveCycleVo;

import java.util.List;

public interface InterfaceInvokeLogCycleService {

    /**
     * save
     * @param interfaceInvokeLogCycleDto interfaceInvokeLogCycleDto
     * @return void
     */
    void updateLogSaveCycle(InterfaceInvokeLogCycleDto interfaceInvokeLogCycleDto);

    /**
     * findByApplicationName
     * @param targetSystem targetSystem
     * @return java.util.List<com.torvevio.nebula.monitor.local.entity.InterfaceInvokeLogCycle>
     */
    List<InterfaceInvokeLogCycle> findByApplicationName(String targetSystem);

    /**
     * findLogSaveCycleByLocalSystem
     * @param tenantCode tenantCode
     * @return com.torvevio.nebula.monitor.sdk.vo.InterfaceLogSaveCycleVo
     */
    InterfaceLogSaveCycleVo findLogSaveCycleByLocalSystem(String tenantCode);
}
