package com.torvevio.nebula.gateway.local.service;

import com.torvevio.nebula.gateway.local.entity.InterfaceInvokeMonitor;

import java.util.List;

/**
 * Create, update, delete and lookup of per-tenant invoke monitor configs. Create and update also
 * rebuild the nested secret entries.
 */
public interface InterfaceInvokeMonitorService {
    /**
     * 创建子数据(联合数据)
     *
     * @param interfaceInvokeMonitor
     */
    void create(InterfaceInvokeMonitor interfaceInvokeMonitor);

    /**
     * 修改子数据(联合数据)
     *
     * @param interfaceInvokeMonitor
     */
    void update(InterfaceInvokeMonitor interfaceInvokeMonitor);

    /**
     * 删除
     *
     * @param id
     */
    void deleteById(String id);

    /**
     * 根据id查询联合数据
     *
     * @param id
     * @return
     */
    InterfaceInvokeMonitor findDetailsById(String id);

    /**
     * 查询所有的接口调用监控配置
     *
     * @return
     */
    List<InterfaceInvokeMonitor> findAll();
}
