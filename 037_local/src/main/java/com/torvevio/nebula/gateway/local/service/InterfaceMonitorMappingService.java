package com.torvevio.nebula.gateway.local.service;

import com.torvevio.nebula.gateway.local.dto.InterfaceMonitorMappingDto;
import com.torvevio.nebula.gateway.local.entity.InterfaceMonitorMapping;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 上报地址映射表-操作-接口定义
 *
 */
public interface InterfaceMonitorMappingService {
    /**
     * 创建
     *
     * @param interfaceMonitorMapping 上报地址映射表
     * @return 新的上报地址映射表
     */
    InterfaceMonitorMapping create(InterfaceMonitorMapping interfaceMonitorMapping);

    /**
     * 更新上报地址映射表
     *
     * @param interfaceMonitorMapping 上报地址映射表
     * @return 修改后的上报地址映射表
     */
    InterfaceMonitorMapping update(InterfaceMonitorMapping interfaceMonitorMapping);

    /**
     * 删除上报地址映射表
     *
     * @param id 上报地址映射表id
     */
    void delete(String id);

    /**
     * 通过id查询上报地址映射表
     *
     * @param id 上报地址映射表id
     * @return 上报地址映射表
     */
    InterfaceMonitorMapping findById(String id);

    /**
     * 查询上报地址映射表
     *
     * @param pageable 分页对象
     * @param dto      通过条件对象
     * @return 上报地址映射表列表
     */
    Page<InterfaceMonitorMapping> findByConditions(Pageable pageable, InterfaceMonitorMappingDto dto);
}
