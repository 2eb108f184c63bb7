/*
 * Once the Spring application is fully ready, subscribes the button cache listener to the Redis
 * topic _ALL_BUTTON_NOTIFY through Redisson, so each String message published there reaches that
 * listener, which clears the button cache for the app code in the message.
 */
package com.torvevio.nebula.competence.local.init;

import com.torvevio.nebula.competence.local.notifier.CacheRedisMessageForButtonListenerImpl;

import org.redisson.Redisson;
import org.redisson.api.RTopic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
* 项目启动完成后，注册按钮缓存通知的Redis消息监听器
*/
@Component
public class CacheRedisMessageStartupRunnerForButton implements ApplicationListener<ApplicationReadyEvent> {

	@Autowired
	private Redisson redisson;
	@Autowired
	private CacheRedisMessageForButtonListenerImpl cacheRedisMessageForButtonListener;

	@Override
	public void onApplicationEvent(ApplicationReadyEvent event) {
		RTopic topicForButton = redisson.getTopic("_ALL_BUTTON_NOTIFY");
		// Because the subscription is made only on ApplicationReadyEvent, messages published
		// before startup completes are not received.
		topicForButton.addListener(String.class, cacheRedisMessageForButtonListener);
	}

}
