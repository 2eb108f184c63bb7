/*
 * Spring component whose heartbeat method reads the current time and asks the injected container
 * management service for its event container.
 */
package com.torvevio.nebula.event.local.task;

import com.torvevio.nebula.event.sdk.service.NebulaEventContainerManagement;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EventHeartbeat {

    /**
     * Set by Spring injection, so heartbeat must run on the container-managed bean.
     */
    @Autowired
    private NebulaEventContainerManagement nebulaEventContainerManagement;

   public void heartbeat(){
        long lastEventMonitor = System.currentTimeMillis();
        nebulaEventContainerManagement.getEventContainer();
    }
}
