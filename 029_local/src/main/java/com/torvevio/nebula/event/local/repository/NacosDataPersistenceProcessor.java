/*
 * Stores event provider lists as JSON configs in Nacos, one config per dataId and group. Save and
 * remove read the current list, merge in or subtract the caller's providers, and publish the
 * result. Both hold a Redis mutex keyed by group and dataId, so concurrent instances do not
 * overwrite each other's read-modify-write. Lookups read the config without the lock, and Nacos
 * checked exceptions are rethrown as RuntimeException.
 */
package com.torvevio.nebula.event.local.repository;

import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.config.ConfigType;
import com.alibaba.nacos.api.exception.NacosException;
import com.torvevio.nebula.common.service.redis.RedisMutexService;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.event.sdk.model.EventProperties;
import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.service.EventContainerManagement;
import com.torvevio.nebula.event.sdk.service.EventDataPersistenceProcessor;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Description:
 * 基于nacos的实现
 */
public class NacosDataPersistenceProcessor implements EventDataPersistenceProcessor {

    /**
     * Injected as optional, yet every method here calls it, so a ConfigService bean has to be
     * present before any of them is used.
     */
    @Autowired(required = false)
    private ConfigService configService;
    @Autowired
    private EventProperties eventProperties;
    @Autowired
    private RedisMutexService redisMutexService;

    @Override
    public void saveEventProvider(String dataId, String group, List<EventProvider> eventProviders) {
        pushNacos(dataId, group, eventProviders);
    }

    @Override
    public void removeOneself(String dataId, String group, List<EventProvider> eventProviders) {
        removeOneselfFromNacos(dataId, group, eventProviders);
    }

    @Override
    public List<EventProvider> findByDataId(String dataId, String group) {
        String config = null;
        try {
            // The read timeout in milliseconds comes from the Nacos section of the event
            // properties.
            config = configService.getConfig(dataId, group, eventProperties.getNacos().getTimeoutMs());
        } catch (NacosException e) {
            throw new RuntimeException(e);
        }
        return JsonUtils.json2Obj(config, EventContainerManagement.TYPE);
    }

    private void pushNacos(String dataId, String group, List<EventProvider> eventProviders) {
        // Save and removal use the same lock key, and so does the Redis processor, so they exclude
        // each other for one group and dataId.
        String lockKey = StringUtils.join("event:init:lock", ":", group, ":", dataId);
        try {
            redisMutexService.lock(lockKey);
            String config = configService.getConfig(dataId, group, eventProperties.getNacos().getTimeoutMs());
            List<EventProvider> eventProvidersInNacos = JsonUtils.json2Obj(config, EventContainerManagement.TYPE);
            // A missing or empty config is treated as an empty list, so the merge below still
            // runs.
            if (CollectionUtils.isEmpty(eventProvidersInNacos)) {
                eventProvidersInNacos = Lists.newLinkedList();
            }

            //差集：中心容器中有、本次提供者中没有的
            Collection<EventProvider> subtract = org.apache.commons.collections.CollectionUtils.subtract(eventProvidersInNacos,
                    eventProviders);
            //并集
            Collection<EventProvider> union = org.apache.commons.collections.CollectionUtils.union(eventProviders,
                    subtract);

            // Example: stored [A, B] and incoming [B, C] give subtract [A] and union [B, C, A].
            // The hash set then drops duplicates, matched by equals and hashCode, before
            // publishing.
            Set<EventProvider> eventProviderSet = Sets.newHashSet(union);

            configService.publishConfig(dataId, group, JsonUtils.obj2JsonString(eventProviderSet), ConfigType.JSON.getType());
        } catch (NacosException e) {
            throw new RuntimeException(e);
        } finally {
            // Runs on every exit path, including a thrown NacosException.
            redisMutexService.unlock(lockKey);
        }
    }

    private void removeOneselfFromNacos(String dataId, String group, List<EventProvider> eventProviders) {
        String lockKey = StringUtils.join("event:init:lock", ":", group, ":", dataId);
        try {
            redisMutexService.lock(lockKey);
            String config = configService.getConfig(dataId, group, eventProperties.getNacos().getTimeoutMs());
            List<EventProvider> eventProvidersInNacos = JsonUtils.json2Obj(config, EventContainerManagement.TYPE);
            if (CollectionUtils.isEmpty(eventProvidersInNacos)) {
                // Nothing stored means nothing to remove; the finally block still releases the
                // lock.
                return;
            }

            //差集：中心容器中有、本次提供者中没有的
            Collection<EventProvider> subtract = org.apache.commons.collections.CollectionUtils.subtract(eventProvidersInNacos,
                    eventProviders);

            // Example: stored [A, B, C] minus own [B] publishes [A, C]. Own [A, B, C] leaves
            // nothing, so the config is deleted rather than published as an empty list.
            if (CollectionUtils.isEmpty(subtract)) {
                configService.removeConfig(dataId, group);
            } else {
                configService.publishConfig(dataId, group, JsonUtils.obj2JsonString(subtract), ConfigType.JSON.getType());
            }

        } catch (NacosException e) {
            throw new RuntimeException(e);
        } finally {
            redisMutexService.unlock(lockKey);
        }
    }
}
