/*
 * Once the Spring application is fully started, subscribes the cache-clearing listener to a
 * Redisson topic, so String messages published there by any node reach
 * CacheRedisMessageForDatabaseEuropaInfoListenerImpl.onMessage.
 */
package com.torvevio.nebula.europa.database.local.init;

import com.torvevio.nebula.europa.database.local.notifier.CacheRedisMessageForDatabaseEuropaInfoListenerImpl;

import org.redisson.api.RedissonClient;
import org.redisson.api.RTopic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@Component
public class CacheRedisMessageStartupRunnerForDatabaseSourceTemplate implements ApplicationListener<ApplicationReadyEvent> {

    @Autowired
    private RedissonClient redisson;

    @Autowired
    private CacheRedisMessageForDatabaseEuropaInfoListenerImpl cacheRedisMessageForDatabaseEuropaInfoListener;

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        // Publishers must use this exact topic name, and because the listener is added with
        // String.class, payloads are delivered to it as Strings.
        RTopic topicForEntityManager = redisson.getTopic("_EUROPAINFO_ENTITY_MANAGER_NOTIFY");
        topicForEntityManager.addListener(String.class, this.cacheRedisMessageForDatabaseEuropaInfoListener);
    }
}
