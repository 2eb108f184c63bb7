package com.torvevio.nebula.competence.local.notifier;

import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.SimpleTenantInfo;
import com.torvevio.nebula.competence.local.service.CompetenceCacheService;

import org.redisson.api.listener.MessageListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("CacheRedisMessageForCompetenceListenerImpl")
public class CacheRedisMessageForCompetenceListenerImpl implements MessageListener<String> {

	@Autowired
	private CompetenceCacheService competenceCacheService;
	private static final Logger LOGGER = LoggerFactory.getLogger(CacheRedisMessageForCompetenceListenerImpl.class);

	@Override
	public void onMessage(CharSequence channel, String appCode) {
		LOGGER.info("all competence notifing ......");
		// The payload is used as the app code whose competence cache is cleared. The channel is
		// not checked, and every message logs once at info level. The cache reload reads the
		// tenant of the running thread, so the app code (the tenant code) is bound to it here.
		TenantContextHolder.setTenantInfo(new SimpleTenantInfo(appCode));
		try {
			competenceCacheService.clearCache(appCode);
		} finally {
			TenantContextHolder.clean();
		}

	}

}
