/*
 * Once the application is ready, subscribes the personalization template cache listener to the
 * Redisson topic "_EUROPAINFO_CODE_NOTIFY", so every String message published there triggers a
 * cache clear in this instance.
 */
package com.torvevio.nebula.europa.local.init;

import com.torvevio.nebula.europa.local.notifier.CacheRedisMessageForPersonalizationTemplateListenerImpl;

import org.redisson.api.RedissonClient;
import org.redisson.api.RTopic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@Component
public class CacheRedisMessageStartupRunnerForPersonalizationTemplate
		implements ApplicationListener<ApplicationReadyEvent> {

	@Autowired
	private RedissonClient redisson;

	@Autowired
	private CacheRedisMessageForPersonalizationTemplateListenerImpl cacheRedisMessageForPersonalizationTemplateListener;

	@Override
	public void onApplicationEvent(ApplicationReadyEvent event) {
		// Subscribing only on ApplicationReadyEvent means messages published before this instance
		// finished starting are not received.
		RTopic topicForPersonalizationTemplate = redisson.getTopic("_EUROPAINFO_CODE_NOTIFY");
		topicForPersonalizationTemplate.addListener(String.class, cacheRedisMessageForPersonalizationTemplateListener);
	}
	
}
