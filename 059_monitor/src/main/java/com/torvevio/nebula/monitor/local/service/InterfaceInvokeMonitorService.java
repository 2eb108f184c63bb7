package com.torvevio.nebula.monitor.local.service;

import com.torvevio.nebula.monitor.local.entity.InterfaceInvokeMonitor;
import com.torvevio.nebula.monitor.sdk.vo.InterfaceInvokeMonitorVo;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 接口调用信息(InterfaceInvokeMonitor)表服务接口
 *
 */
public interface InterfaceInvokeMonitorService{

    /**
     * 新增
     * @param interfaceInvokeMonitor interfaceInvokeMonitor
     */
    void create(InterfaceInvokeMonitor interfaceInvokeMonitor);

    /**
     * 编辑
     * @param interfaceInvokeMonitor interfaceInvokeMonitor
     */
    void update(InterfaceInvokeMonitor interfaceInvokeMonitor);

    /**
     * 删除（批量）
     * @param ids ids
     */
    void deleteBatchByIds(List<String> ids);

    /**
     * 查询详细信息
     * @param id id
     * @return com.torvevio.nebula.monitor.local.entity.InterfaceInvokeMonitor
     */
    InterfaceInvokeMonitor findDetailById(String id);

    /**
     * 分页-条件查询
     * @param pageable pageable
     * @param interfaceInvokeMonitor interfaceInvokeMonitor
     * @return org.springframework.data.domain.Page<com.torvevio.nebula.monitor.sdk.vo.InterfaceInvokeMonitorVo>
     */
    Page<InterfaceInvokeMonitorVo> findByConditions(Pageable pageable, InterfaceInvokeMonitor interfaceInvokeMonitor);

    /**
     * 批量启用
     * @param ids ids
     */
    void enableBatch(Set<String> ids);

    /**
     * 批量禁用
     * @param ids ids
     */
    void disableBatch(Set<String> ids);

    /**
     * 根据接收数据的服务名和请求url 查询已生效的接口拦截信息
     * @param targetSysName
     * @param sourceSysName
     * @param url
     * @return
     */
    List<InterfaceInvokeMonitor> findByTargetAndSourceNameAndUrl(String targetSysName, String sourceSysName, String url,String requestMethod);
}
