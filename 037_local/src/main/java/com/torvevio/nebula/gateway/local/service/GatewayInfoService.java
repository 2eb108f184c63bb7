package com.torvevio.nebula.gateway.local.service;

import com.torvevio.nebula.gateway.local.entity.GatewayInfo;

import java.util.List;

/**
 * 针对网关资源的操作接口
 *
 */
public interface GatewayInfoService {
    /**
     * 创建一套新的网关资源服务信息
     *
     * @param gatewayInfo
     * @return
     */
    GatewayInfo create(GatewayInfo gatewayInfo);

    /**
     * 更新指定编号的网关服务资源信息
     *
     * @param gatewayInfo
     * @return
     */
    GatewayInfo update(GatewayInfo gatewayInfo);

    /**
     * 查询当前系统中所有网关服务定义资源的信息
     *
     * @return
     */
    List<GatewayInfo> findAll();
}
