/*
 * After the application reports ready, subscribes the competence cache listener to the Redisson
 * topic named by CompetenceVoService.ALL_COMPETENCE_NOTIFY, so String messages published there
 * reach that listener.
 */
package com.torvevio.nebula.competence.local.init;

import com.torvevio.nebula.competence.local.notifier.CacheRedisMessageForCompetenceListenerImpl;
import com.torvevio.nebula.competence.sdk.service.CompetenceVoService;

import org.redisson.Redisson;
import org.redisson.api.RTopic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
* 项目启动完成后，注册功能树缓存通知的Redis消息监听器
*/
@Component
public class CacheRedisMessageStartupRunnerForCompetence implements ApplicationListener<ApplicationReadyEvent> {

	@Autowired
	private Redisson redisson;
	@Autowired
	private CacheRedisMessageForCompetenceListenerImpl cacheRedisMessageForCompetenceListener;

	@Override
	public void onApplicationEvent(ApplicationReadyEvent event) {
		// Registration waits for ApplicationReadyEvent, so messages published on this topic before
		// startup completes are not delivered to the listener.
		RTopic topicForCompetence = redisson.getTopic(CompetenceVoService.ALL_COMPETENCE_NOTIFY);
		topicForCompetence.addListener(String.class, cacheRedisMessageForCompetenceListener);
	}

}
