/*
 * Receives "tenantCode|europaInfoCode" messages from the Redis topic and clears the cached
 * personalization templates for that tenant and data view through
 * PersonalizationTemplateVoService. Malformed messages are logged and dropped.
 */
package com.torvevio.nebula.europa.local.notifier;

import com.torvevio.nebula.europa.sdk.service.PersonalizationTemplateVoService;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.listener.MessageListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("CacheRedisMessageForPersonalizationTemplateListenerImpl")
public class CacheRedisMessageForPersonalizationTemplateListenerImpl implements MessageListener<String> {
	
	@Autowired
	private PersonalizationTemplateVoService personalizationTemplateVoService;

	private static final Logger LOGGER = LoggerFactory.getLogger(CacheRedisMessageForPersonalizationTemplateListenerImpl.class);

	@Override
	public void onMessage(CharSequence channel, String tenantCodeAndEuropaInfoCode) {
		LOGGER.info("personalization Template identity notifing ......");
		// message format: tenantCode|europaInfoCode
		String[] tenantCodeAndCodeArray = StringUtils.split(tenantCodeAndEuropaInfoCode, "|");
		// Anything other than exactly two tokens is rejected, such as "a|b|c" or a message with no
		// "|".
		if(tenantCodeAndCodeArray == null || tenantCodeAndCodeArray.length != 2) {
			LOGGER.warn("personalization Template identity string format error ......");
			return ;
		}
		String tenantCode     = tenantCodeAndCodeArray[0];
		String europaInfoCode = tenantCodeAndCodeArray[1];
		// Tokens can still be whitespace, for example " |v1", so a blank tenant code skips the
		// clear. The view code is passed on without a blank check.
		if(!StringUtils.isBlank(tenantCode)) {
			personalizationTemplateVoService.clearCache(tenantCode, europaInfoCode);
		}
		
	}

}
