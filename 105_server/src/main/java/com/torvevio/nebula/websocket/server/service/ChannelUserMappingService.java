package com.torvevio.nebula.websocket.server.service;

import com.torvevio.nebula.websocket.server.vo.ChannelUserMappingVo;

import io.netty.channel.Channel;

import java.util.Set;

/**
 * 维护租户、用户、渠道哪些东西
 */
public interface ChannelUserMappingService {

	/**
	 * 创建租户、用户以及渠道之间的关系
	 * 
	 * @param channelUserMappingVo
	 */
	void createMapping(ChannelUserMappingVo channelUserMappingVo);

	/**
	 * 根据具体的渠道来删除绑定渠道以及其他关联代码的信息
	 * 
	 * @param channel
	 */
	void deleteByChannel(Channel channel);

	/**
	 * 根据租户代码、应用代码、模块代码以及用户来进行模糊匹配
	 * 
	 * @param tenantCode
	 * @param applicationName
	 * @param modelCode
	 * @param account
	 * @return
	 */
	Set<ChannelUserMappingVo> findByTenantCodeAndApplicationNameAndModelCodeAndAccount(
			String tenantCode,
			String applicationName,
			String modelCode,
			String account
	);

	/**
	 * 根据租户代码、应用代码、模块代码进行模糊匹配
	 * 
	 * @param tenantCode
	 * @param applicationName
	 * @param modelCode
	 * @return
	 */
	Set<ChannelUserMappingVo> findByTenantCodeAndApplicationNameAndModelCode(
			String tenantCode,
			String applicationName,
			String modelCode
	);

	/**
	 * 根据租户代码、应用代码进行模糊匹配
	 * 
	 * @param tenantCode
	 * @param applicationName
	 * @return
	 */
	Set<ChannelUserMappingVo> findByTenantCodeAndApplicationName(String tenantCode, String applicationName);

	/**
	 * 根据租户代码进行模糊匹配
	 * 
	 * @param tenantCode
	 * @return
	 */
	Set<ChannelUserMappingVo> findByTenantCode(String tenantCode);

}
