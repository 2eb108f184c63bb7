/*
 * Keeps an in-memory registry of which tenant, application, model code and account each live
 * channel belongs to. The registry is a concurrent map keyed by the mapping object, with its
 * channel as the value. createMapping adds entries after checking every field, deleteByChannel
 * removes one when a channel goes away, and the find methods filter the keys. The narrower finds
 * delegate to the three-code filter, and the account lookup filters that result again.
 */
package com.torvevio.nebula.websocket.server.service.internal;

import com.torvevio.nebula.websocket.server.service.ChannelUserMappingService;
import com.torvevio.nebula.websocket.server.vo.ChannelUserMappingVo;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.netty.channel.Channel;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ChannelUserMappingServiceImpl implements ChannelUserMappingService {

	/**
	 * A concurrent map, so entries can be added or removed while a lookup streams its keys. A key
	 * equal to one already present replaces that entry's channel.
	 */
	private Map<ChannelUserMappingVo, Channel> channelUserMapping = Maps.newConcurrentMap();

	@Override
	public void createMapping(ChannelUserMappingVo channelUserMappingVo) {
		Validate.notNull(channelUserMappingVo,"channelUserMappingVo is null");

		String account = channelUserMappingVo.getAccount();
		String tenantCode = channelUserMappingVo.getTenantCode();
		String applicationName = channelUserMappingVo.getApplicationName();
		String modelCode = channelUserMappingVo.getModelCode();
		Channel channel = channelUserMappingVo.getChannel();

		Validate.notBlank(account, "account is blank!!");
		Validate.notBlank(tenantCode, "tenantCode is blank!!");
		Validate.notBlank(applicationName, "applicationName is blank!!");
		Validate.notBlank(modelCode, "modelCode is blank!!");
		Validate.notNull(channel,"channel is null!");
		// Only an open channel is stored; an inactive one fails with IllegalArgumentException and
		// nothing is added.
		Validate.isTrue(channel.isActive(),"channel is not active!");
		channelUserMapping.put(channelUserMappingVo, channel);
	}

	@Override
	public void deleteByChannel(Channel channel) {
		if (channel == null) {
			return;
		}
		Iterator<Entry<ChannelUserMappingVo, Channel>> its = channelUserMapping.entrySet().iterator();
		while (its.hasNext()) {
			Entry<ChannelUserMappingVo, Channel> entry = its.next();
			// Matches by instance identity, not equals, and stops at the first match, so at most
			// one entry is removed per call.
			if (entry.getValue() == channel) {
				ChannelUserMappingVo channelUserMappingVo = entry.getKey();
				channelUserMapping.remove(channelUserMappingVo);
				return;
			}
		}
	}

	@Override
	public Set<ChannelUserMappingVo> findByTenantCodeAndApplicationNameAndModelCodeAndAccount(String tenantCode,
			String applicationName, String modelCode, String account) {
		Set<ChannelUserMappingVo> channelUserMappingResults = this.findByTenantCodeAndApplicationNameAndModelCode(tenantCode, applicationName, modelCode);
		if (CollectionUtils.isEmpty(channelUserMappingResults)) {
			// Returns null, not an empty set, when the three-code lookup finds nothing or when no
			// entry has this account. Since createMapping requires a non-blank account, a null
			// account matches no stored entry.
			return null;
		}
		channelUserMappingResults = channelUserMappingResults.stream().filter(item -> {
			String currentAccount = item.getAccount();
			if (!StringUtils.equals(currentAccount, account)) {
				return false;
			}
			return true;
		}).collect(Collectors.toSet());

		if (CollectionUtils.isEmpty(channelUserMappingResults)) {
			return null;
		}
		return channelUserMappingResults;
	}

	@Override
	public Set<ChannelUserMappingVo> findByTenantCodeAndApplicationNameAndModelCode(String tenantCode,
			String applicationName, String modelCode) {
		// With every criterion blank there is nothing to filter on, so a new empty set is returned
		// rather than every entry.
		if (StringUtils.isAllBlank(tenantCode, applicationName, modelCode)) {
			return Sets.newConcurrentHashSet();
		}
		if (CollectionUtils.isEmpty(channelUserMapping)) {
			return Sets.newConcurrentHashSet();
		}
		// 空白的条件不参与过滤
		Set<ChannelUserMappingVo> channelUserMappingResults = channelUserMapping.keySet().stream().filter(item -> {
			String currentTenantCode = item.getTenantCode();
			String currentApplicationName = item.getApplicationName();
			String currentModelCode = item.getModelCode();
			// Each blank criterion is skipped; for example (t1, null, null) keeps every entry of
			// tenant t1, whatever its application and model code.
			if (StringUtils.isNotBlank(tenantCode) && !StringUtils.equals(currentTenantCode, tenantCode)) {
				return false;
			}
			if (StringUtils.isNotBlank(applicationName) && !StringUtils.equals(currentApplicationName, applicationName)) {
				return false;
			}
			if (StringUtils.isNotBlank(modelCode) && !StringUtils.equals(currentModelCode, modelCode)) {
				return false;
			}
			return true;
		}).collect(Collectors.toSet());

		return channelUserMappingResults;
	}

	@Override
	public Set<ChannelUserMappingVo> findByTenantCodeAndApplicationName(String tenantCode, String applicationName) {
		return this.findByTenantCodeAndApplicationNameAndModelCode(tenantCode, applicationName, null);
	}

	@Override
	public Set<ChannelUserMappingVo> findByTenantCode(String tenantCode) {
		return this.findByTenantCodeAndApplicationNameAndModelCode(tenantCode, null, null);
	}
}
