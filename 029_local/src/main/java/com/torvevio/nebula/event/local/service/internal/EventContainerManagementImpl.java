/*
 * Publishes, withdraws and looks up the records that point other nodes at this application for
 * events. The put and remove methods take a map whose keys are event data ids. For each key they
 * describe this instance with the same provider template and pass it to
 * EventDataPersistenceProcessor to save or remove. getEventProvider reads the records for one
 * event class and drops any whose reset time is older than the configured effective interval.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.event.sdk.model.EventProperties;
import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.service.EventContainerManagement;
import com.torvevio.nebula.event.sdk.service.EventDataPersistenceProcessor;
import com.torvevio.nebula.event.sdk.service.NebulaEvent;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class EventContainerManagementImpl  implements EventContainerManagement {

    @Autowired
    private EventProperties eventProperties;
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private EventDataPersistenceProcessor eventDataPersistenceProcessor;

    @Override
    public void removeEventProvider(Map<String, Set<NebulaEvent>> eventContainer) {
        // A null or empty map returns at once, before the environment is read; otherwise only the
        // map's keys are used and the event sets behind them are ignored.
        if (CollectionUtils.isEmpty(eventContainer)) {
            return;
        }
        Environment environment = applicationContext.getEnvironment();
        // Port and context path describe this running instance; Environment.getProperty gives null
        // for an unset property, and that null goes into the provider as it is.
        String port = environment.getProperty("server.port");
        String contextPath = environment.getProperty("server.servlet.context-path");

        for (Map.Entry<String, Set<NebulaEvent>> entry : eventContainer.entrySet()) {
            String dataId = entry.getKey();
            // Every record is kept under the fixed group "default", the same group
            // getEventProvider reads.
            String group = "default";
            List<EventProvider> eventProviders = Lists.newLinkedList();

            EventProvider eventProvider = this.assignEventProvider(port, contextPath, dataId, group);
            eventProviders.add(eventProvider);
            eventDataPersistenceProcessor.removeOneself(dataId, group, eventProviders);
        }
    }

    /**
     * Builds the record that points at this node: class URL "/v1/event/server" with an empty
     * method URL, sent by POST, with protocol and service name from the nacos settings. The reset
     * time is stamped with the current time, and the expiry filter in getEventProvider later
     * compares against it.
     */
    private EventProvider assignEventProvider(String port, String contextPath
            , String dataId, String group) {
        EventProvider eventProvider = new EventProvider();
        eventProvider.setPort(port);
        eventProvider.setContextPath(contextPath);
        eventProvider.setProtocol(eventProperties.getNacos().getProtocol());
        eventProvider.setClassUrl("/v1/event/server");
        eventProvider.setDataId(dataId);
        eventProvider.setServiceName(eventProperties.getNacos().getServiceName());
        eventProvider.setMethodUrl("");
        eventProvider.setGroup(group);
        eventProvider.setRequestMethod(HttpMethod.POST.name());
        eventProvider.setResetTime(new Date());
        return eventProvider;
    }

    @Override
    public void putEventProvider(Map<String, Set<NebulaEvent>> eventContainer) {
        if (CollectionUtils.isEmpty(eventContainer)) {
            return;
        }
        Environment environment = applicationContext.getEnvironment();
        String port = environment.getProperty("server.port");
        String contextPath = environment.getProperty("server.servlet.context-path");

        for (Map.Entry<String, Set<NebulaEvent>> entry : eventContainer.entrySet()) {
            String dataId = entry.getKey();
            String group = "default";
            List<EventProvider> eventProviders = Lists.newLinkedList();

            EventProvider eventProvider = this.assignEventProvider(port, contextPath, dataId, group);
            eventProviders.add(eventProvider);
            eventDataPersistenceProcessor.saveEventProvider(dataId, group, eventProviders);
        }
    }

    @Override
    public List<EventProvider> getEventProvider(Class<? extends NebulaEvent> event) {
        // The data id is the given class's fully qualified name; a null or empty result from the
        // processor is returned unchanged, without filtering.
        String dataId = event.getName();
        String group = "default";
        List<EventProvider> eventProviders = eventDataPersistenceProcessor.findByDataId(dataId, group);
        if (CollectionUtils.isEmpty(eventProviders)) {
            return eventProviders;
        }
        long now = System.currentTimeMillis();
        Integer effectiveInterval = eventProperties.getEffectiveInterval();
        // interval is configured in minutes
        long effectiveTimeMillis = effectiveInterval * 60 * 1000;
        // keep only providers refreshed within the effective interval
        List<EventProvider> effective = eventProviders.stream().filter(
                eventProvider -> {
                    // With an effective interval of 10 minutes the window is 600000 ms. A record
                    // reset 9 minutes ago passes, while one reset 11 minutes ago, or exactly 10,
                    // is dropped, since the comparison is strict.
                    Date resetTime = eventProvider.getResetTime();
                    if (Objects.nonNull(resetTime)) {
                        long time = resetTime.getTime();
                        return now - effectiveTimeMillis < time;
                    }
                    // A record that never got a reset time counts as expired.
                    return false;
                }
        ).collect(Collectors.toList());
        return effective;
    }


}
