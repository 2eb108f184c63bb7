/*
 * Schedules the runnable bean named eventDataValidityReset on the dedicated
 * EVENT_DATA_VALIDITY_KEEPER scheduler, with a cron period derived from the effective interval.
 * Each call to startSupervision adds another schedule.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.event.sdk.model.EventProperties;
import com.torvevio.nebula.event.sdk.service.EventDataValidityKeeper;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;

public class LocalEventDataValidityKeeper implements EventDataValidityKeeper {

    @Autowired
    @Qualifier("EVENT_DATA_VALIDITY_KEEPER")
    private ThreadPoolTaskScheduler justForEvent;
    @Autowired
    private EventProperties eventProperties;
    @Autowired
    private ApplicationContext applicationContext;

    @Override
    public void startSupervision() {
        Integer effectiveInterval = eventProperties.getEffectiveInterval();

        // refresh at half the effective interval so registrations never expire
        Integer period = Math.max(1, effectiveInterval / 2);

        // The period uses integer division: an interval of 10 gives 5, and an interval of 1 gives
        // 0, which Math.max lifts to 1. Spring's six-field cron starts with seconds, so a period
        // of 5 yields "0 0/5 * * * *", which fires at second 0 of every fifth minute.
        String eventRestCorn = StringUtils.join(new Serializable[]{"0 0/", period, " * * * *"});

        Runnable resetReset = (Runnable) applicationContext.getBean("eventDataValidityReset");
        CronTrigger cronTrigger = new CronTrigger(eventRestCorn);
        justForEvent.schedule(resetReset, cronTrigger);
    }
}
