/*
 * Takes "tenantCode|databaseSourceCode" messages from the Redisson topic and asks
 * CacheEntityManangerService to clear the cached entry for that pair. A message with the wrong
 * shape is only logged as a warning.
 */
package com.torvevio.nebula.europa.database.local.notifier;

import com.torvevio.nebula.europa.database.sdk.service.CacheEntityManangerService;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.listener.MessageListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("CacheRedisMessageForDatabaseEuropaInfoListenerImpl")
public class CacheRedisMessageForDatabaseEuropaInfoListenerImpl implements MessageListener<String> {

    @Autowired
    private CacheEntityManangerService cacheEntityManangerService;

    private static final Logger LOGGER = LoggerFactory.getLogger(CacheRedisMessageForDatabaseEuropaInfoListenerImpl.class);

    @Override
    public void onMessage(CharSequence channel, String tenantCodeAndDatabaseCode) {
        LOGGER.info("cache europa entity mananger notifing ......");
        // StringUtils.split drops empty tokens, so "t1|db1" gives ["t1","db1"]. "t1|", "|db1" and
        // "t1|db1|x" give one or three parts and fall to the warning branch, and a null message
        // yields null.
        String[] tenantCodeAndCodeArray = StringUtils.split(tenantCodeAndDatabaseCode, "|");
        if(tenantCodeAndCodeArray != null && tenantCodeAndCodeArray.length == 2) {
            String tenantCode = tenantCodeAndCodeArray[0];
            String databaseSourceCode = tenantCodeAndCodeArray[1];
            // A whitespace-only tenant such as " |db1" passes the length check but is skipped here
            // without any warning.
            if(!StringUtils.isBlank(tenantCode)) {
                cacheEntityManangerService.clearCache(tenantCode, databaseSourceCode);
            }
        } else {
            LOGGER.warn("cache europa entity mananger format error ......");
        }
    }
}
