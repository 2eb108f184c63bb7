/*
 * Keeps the same event provider lists as JSON strings in Redis values, under keys built from a
 * configured prefix, the group and the dataId. Save merges the caller's providers into the stored
 * list. Remove subtracts them and deletes the key when none are left. Both run under the shared
 * Redis mutex for that group and dataId, while lookups read the value directly without locking.
 */
package com.torvevio.nebula.event.local.repository;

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
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.CollectionUtils;

/**
 * Description:
 * 基于redis的实现
 */
public class RedisDataPersistenceProcessor implements EventDataPersistenceProcessor {

    @Autowired
    private RedisMutexService redisMutexService;
    @Autowired
    private EventProperties eventProperties;
    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Override
    public void saveEventProvider(String dataId, String group, List<EventProvider> eventProviders) {
        // The lock key keeps dataId with its dots, unlike the data key from buildEventKey, and
        // matches the format used by the Nacos processor.
        String lockKey = StringUtils.join("event:init:lock", ":", group, ":", dataId);
        try {

            redisMutexService.lock(lockKey);

            String key = this.buildEventKey(dataId, group);
            String oldValue = redisTemplate.opsForValue().get(key);

            List<EventProvider> eventProvidersInRedis = JsonUtils.json2Obj(oldValue, EventContainerManagement.TYPE);
            // An absent or empty value becomes an empty list, so the first save simply stores the
            // incoming providers.
            if (CollectionUtils.isEmpty(eventProvidersInRedis)) {
                eventProvidersInRedis = Lists.newLinkedList();
            }

            //差集：中心容器中有、本次提供者中没有的
            Collection<EventProvider> subtract = org.apache.commons.collections.CollectionUtils.subtract(eventProvidersInRedis,
                    eventProviders);
            //并集
            Collection<EventProvider> union = org.apache.commons.collections.CollectionUtils.union(eventProviders,
                    subtract);

            // Example: stored [A, B] and incoming [B, C] give subtract [A] and union [B, C, A].
            // The set collapses equal entries before the value is overwritten.
            Set<EventProvider> eventProviderSet = Sets.newHashSet(union);

            redisTemplate.opsForValue().set(key, JsonUtils.obj2JsonString(eventProviderSet));
        } finally {
            redisMutexService.unlock(lockKey);
        }
    }

    @Override
    public void removeOneself(String dataId, String group, List<EventProvider> eventProviders) {
        String lockKey = StringUtils.join("event:init:lock", ":", group, ":", dataId);
        try {

            redisMutexService.lock(lockKey);

            String key = this.buildEventKey(dataId, group);
            String oldValue = redisTemplate.opsForValue().get(key);

            List<EventProvider> eventProvidersInRedis = JsonUtils.json2Obj(oldValue, EventContainerManagement.TYPE);
            if (CollectionUtils.isEmpty(eventProvidersInRedis)) {
                // Returning here skips any write, but the finally block still releases the lock.
                return;
            }
            //差集：中心容器中有、本次提供者中没有的
            Collection<EventProvider> subtract = org.apache.commons.collections.CollectionUtils.subtract(eventProvidersInRedis,
                    eventProviders);

            // An empty difference means this caller owned every stored provider, so the key is
            // deleted instead of holding an empty list.
            if (CollectionUtils.isEmpty(subtract)) {
                redisTemplate.delete(key);
            } else {
                redisTemplate.opsForValue().set(key, JsonUtils.obj2JsonString(subtract));
            }
        } finally {
            redisMutexService.unlock(lockKey);
        }
    }

    @Override
    public List<EventProvider> findByDataId(String dataId, String group) {
        String key = this.buildEventKey(dataId, group);
        String oldValue = redisTemplate.opsForValue().get(key);
        return JsonUtils.json2Obj(oldValue, EventContainerManagement.TYPE);
    }

    /**
     * Example: prefix p, group g and dataId a.b.OrderEvent give p:g:a:b:OrderEvent. A blank dataId
     * makes Validate throw IllegalArgumentException; group is not checked.
     */
    private String buildEventKey(String dataId, String group) {
        Validate.isTrue(StringUtils.isNotBlank(dataId), "事件接口的全类名不能为空！");
        String eventName = dataId.replaceAll("\\.", ":");
        String eventKeyPrefix = eventProperties.getRedis().getEventKeyPrefix();
        String key = StringUtils.join(eventKeyPrefix, ":", group, ":", eventName);
        return key;
    }
}
