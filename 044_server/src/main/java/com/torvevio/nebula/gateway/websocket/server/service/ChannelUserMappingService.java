package com.torvevio.nebula.gateway.websocket.server.service;

import com.torvevio.nebula.gateway.websocket.server.vo.ChannelUserMappingVo;

import io.netty.channel.Channel;

import java.util.Set;

/**
 * Registry of live channels keyed by user information. In the find methods, a blank tenantCode,
 * applicationName or modelCode acts as a wildcard. When nothing matches, the account lookup
 * returns null, while the others return an empty set. Callers must handle both.
 */
public interface ChannelUserMappingService {

    /**
     * @description 创建Channel和用户信息的映射
     * @param channelUserMappingVo 用户信息
     * @return void
     */
    void createMapping(ChannelUserMappingVo channelUserMappingVo);

    /**
     * @description 删除Channel和用户信息的映射
     * @param channel 通道
     * @return void
     */
    void deleteByChannel(Channel channel);

    /**
     * @description 按信息搜索 实际会按tenantCode,applicationName,modelCode,account一步步搜索
     * @param tenantCode tenantCode
     * @param applicationName 应用名称
     * @param modelCode 模块
     * @param account 用户账号
     * @return Set<ChannelUserMappingVo>
     */
    Set<ChannelUserMappingVo> findByTenantCodeAndApplicationNameAndModelCodeAndAccount(String tenantCode,
                                                                                       String applicationName,
                                                                                       String modelCode,
                                                                                       String account);

    /**
     * @description 按信息搜索 实际会按tenantCode,applicationName,modelCode一步步搜索
     * @param tenantCode tenantCode
     * @param applicationName 应用名称
     * @param modelCode 模块
     * @return Set<ChannelUserMappingVo>
     */
    Set<ChannelUserMappingVo> findByTenantCodeAndApplicationNameAndModelCode(String tenantCode,
                                                                             String applicationName,
                                                                             String modelCode);

    /**
     * @description 按对应级别查询
     * @param tenantCode tenantCode
     * @param applicationName 应用名称
     * @return Set<ChannelUserMappingVo>
     */
    Set<ChannelUserMappingVo> findByTenantCodeAndApplicationName(String tenantCode, String applicationName);

    /**
     * @description 按对应级别查询
     * @param tenantCode tenantCode
     * @return Set<ChannelUserMappingVo>
     */
    Set<ChannelUserMappingVo> findByTenantCode(String tenantCode);

}
