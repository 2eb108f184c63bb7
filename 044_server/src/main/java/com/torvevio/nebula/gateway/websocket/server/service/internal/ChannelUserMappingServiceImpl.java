/*
 * Keeps an in-memory registry of WebSocket connections keyed by user scope and answers scoped
 * searches over it. createMapping validates a registration and stores it with its channel, and
 * deleteByChannel removes one by its connection. The finders filter the stored keys: the tenant
 * and application searches delegate to the module search with null as a wildcard, and the account
 * search narrows the module search's result. The map lives only in this instance, so registrations
 * do not survive a restart.
 */
package com.torvevio.nebula.gateway.websocket.server.service.internal;

import com.torvevio.nebula.gateway.websocket.server.service.ChannelUserMappingService;
import com.torvevio.nebula.gateway.websocket.server.vo.ChannelUserMappingVo;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * The concurrent map lets registration, removal and searches run on different threads without
 * locking. Its iterators are weakly consistent, so a search may or may not see a change made at
 * the same time.
 */
@Component
public class ChannelUserMappingServiceImpl implements ChannelUserMappingService {

    /**
     * 从用户信息到对应连接的映射
     */
    private Map<ChannelUserMappingVo, Channel> channelUserMapping = Maps.newConcurrentMap();

    @Override
    public void createMapping(ChannelUserMappingVo channelUserMappingVo) {
        // Every field must be present and the channel must be active; any violation throws before
        // the map is touched.
        Validate.notNull(channelUserMappingVo, "channelUserMappingVo is null");
        String account = channelUserMappingVo.getAccount();
        String tenantCode = channelUserMappingVo.getTenantCode();
        String applicationName = channelUserMappingVo.getApplicationName();
        String modelCode = channelUserMappingVo.getModelCode();
        Channel channel = channelUserMappingVo.getChannel();
        Validate.notBlank(account, "account is blank!!");
        Validate.notBlank(tenantCode, "tenantCode is blank!!");
        Validate.notBlank(applicationName, "applicationName is blank!!");
        Validate.notBlank(modelCode, "modelCode is blank!!");
        Validate.notNull(channel, "channel is null!");
        Validate.isTrue(channel.isActive(), "channel is not active!");
        // A key equal to an existing one replaces that entry's channel instead of adding a second
        // entry.
        this.channelUserMapping.put(channelUserMappingVo, channel);
    }

    @Override
    public void deleteByChannel(Channel channel) {
        if(channel == null) return;
        // A linear scan that compares channels by identity. Only the first matching entry is
        // removed before returning, and the concurrent map allows removal during iteration.
        for(Map.Entry<ChannelUserMappingVo, Channel> entry : this.channelUserMapping.entrySet()) {
            if(entry.getValue() == channel) {
                ChannelUserMappingVo channelUserMappingVo = entry.getKey();
                this.channelUserMapping.remove(channelUserMappingVo);
                return;
            }
        }
    }

    @Override
    public Set<ChannelUserMappingVo> findByTenantCodeAndApplicationNameAndModelCode(String tenantCode,
                                                                                    String applicationName,
                                                                                    String modelCode) {
        // Blank arguments act as wildcards, but at least one must be set: with all three blank the
        // result is empty, never the whole registry.
        if(StringUtils.isAllBlank(tenantCode, applicationName, modelCode)) return Sets.newConcurrentHashSet();
        if(CollectionUtils.isEmpty(channelUserMapping)) return Sets.newConcurrentHashSet();
        // For example, tenantCode "t1" with the other two null keeps every key whose tenant equals
        // "t1", whatever its application and module. The result is a new set, so later map changes
        // do not affect it.
        Set<ChannelUserMappingVo> channelUserMappingResults = channelUserMapping.keySet().stream().filter((item) -> {
            String currentTenantCode = item.getTenantCode();
            String currentApplicationName = item.getApplicationName();
            String currentModelCode = item.getModelCode();
            if (StringUtils.isNotBlank(tenantCode)) {
                if (!StringUtils.equals(currentTenantCode, tenantCode)) {
                    return false;
                }
            }
            if (StringUtils.isNotBlank(applicationName)) {
                if (!StringUtils.equals(currentApplicationName, applicationName)) {
                    return false;
                }
            }
            if (StringUtils.isNotBlank(modelCode)) {
                if (!StringUtils.equals(currentModelCode, modelCode)) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toSet());
        return channelUserMappingResults;
    }

    @Override
    public Set<ChannelUserMappingVo> findByTenantCodeAndApplicationNameAndModelCodeAndAccount(String tenantCode,
                                                                                              String applicationName,
                                                                                              String modelCode,
                                                                                              String account) {
        // Unlike the other finders, this one returns null, not an empty set, when either stage
        // finds nothing.
        Set<ChannelUserMappingVo> channelUserMappingResults = this.findByTenantCodeAndApplicationNameAndModelCode(
                tenantCode, applicationName, modelCode
        );
        if(CollectionUtils.isEmpty(channelUserMappingResults)) {
            return null;
        }
        // The account is matched exactly, even when blank. Because createMapping rejects blank
        // accounts, a null or blank account matches no stored entry.
        channelUserMappingResults = channelUserMappingResults.stream().filter((item) -> {
            String currentAccount = item.getAccount();
            if(!StringUtils.equals(currentAccount, account)) {
                return false;
            }
            return true;
        }).collect(Collectors.toSet());
        if(CollectionUtils.isEmpty(channelUserMappingResults)) {
            return null;
        }
        return channelUserMappingResults;
    }

    @Override
    public Set<ChannelUserMappingVo> findByTenantCodeAndApplicationName(String tenantCode, String applicationName) {
        // A null module makes the module filter a no-op.
        return this.findByTenantCodeAndApplicationNameAndModelCode(tenantCode, applicationName,
                null);
    }

    @Override
    public Set<ChannelUserMappingVo> findByTenantCode(String tenantCode) {
        return this.findByTenantCodeAndApplicationNameAndModelCode(tenantCode, null,
                null);
    }


}
