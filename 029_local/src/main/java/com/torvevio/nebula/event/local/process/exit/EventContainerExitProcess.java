/*
 * Listens for the Spring context close event. It reads the local event container map and asks the
 * central container management to remove those providers, undoing what the startup runner
 * registered.
 */
package com.torvevio.nebula.event.local.process.exit;

import com.torvevio.nebula.event.sdk.service.EventContainerManagement;
import com.torvevio.nebula.event.sdk.service.LocalEventContainerManagement;
import com.torvevio.nebula.event.sdk.service.NebulaEvent;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.stereotype.Service;

/**
 * 容器关闭时将本地事件提供者从中心容器中移除
 */
@Service
public class EventContainerExitProcess implements ApplicationListener<ContextClosedEvent> {

    @Autowired
    private LocalEventContainerManagement localEventContainerManagement;
    @Autowired
    private EventContainerManagement eventContainerManagement;

    @Override
    public void onApplicationEvent(ContextClosedEvent event) {
        // The map is read at close time, so removal covers what the local container holds at that
        // moment, not a copy saved at startup.
        Map<String, Set<NebulaEvent>> eventContainer = localEventContainerManagement.getEventContainer();
        eventContainerManagement.removeEventProvider(eventContainer);
    }
}
