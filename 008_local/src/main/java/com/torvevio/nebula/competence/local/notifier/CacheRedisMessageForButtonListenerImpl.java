/*
 * Handles messages from the Redis button notification topic: each payload is taken as an app code,
 * and the button cache for that code is cleared.
 */
package com.torvevio.nebula.competence.local.notifier;

import com.torvevio.nebula.competence.local.service.ButtonCacheService;

import org.redisson.api.listener.MessageListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("CacheRedisMessageForButtonListenerImpl")
public class CacheRedisMessageForButtonListenerImpl implements MessageListener<String> {

	@Autowired
	private ButtonCacheService buttonCacheService;
	private static final Logger LOGGER = LoggerFactory.getLogger(CacheRedisMessageForButtonListenerImpl.class);

	@Override
	public void onMessage(CharSequence channel, String appCode) {
		// Logs once per message at info level; the channel argument is not checked.
		LOGGER.info("all button notifing ......");
		buttonCacheService.clearCache(appCode);

	}

}
