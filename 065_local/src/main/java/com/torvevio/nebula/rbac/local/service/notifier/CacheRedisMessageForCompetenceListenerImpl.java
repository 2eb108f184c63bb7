/*
 * Reacts to a Redisson topic message by clearing the competence cache held by CompetenceVoService,
 * using the message body as the app code and ignoring the channel name.
 */
package com.torvevio.nebula.rbac.local.service.notifier;

import com.torvevio.nebula.rbac.sdk.service.CompetenceVoService;

import org.redisson.api.listener.MessageListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("CacheRedisMessageForCompetenceListenerImpl")
public class CacheRedisMessageForCompetenceListenerImpl implements MessageListener<String> {

	@Autowired
	private CompetenceVoService  	competenceVoService;
	
    private static final Logger LOGGER = LoggerFactory.getLogger(CacheRedisMessageForCompetenceListenerImpl.class);
	
	@Override
	public void onMessage(CharSequence channel, String appCode) {
		LOGGER.info("all competence notifing ......");
		// Every message triggers a clear, and the payload is passed on unparsed.
		competenceVoService.clearCache(appCode);
	}

}
