/*
 * Runnable that hands this application's local event container to the central container management
 * each time it runs, so the providers are registered again; both fields are autowired, so it only
 * works as a Spring-managed bean.
 */
package com.torvevio.nebula.event.local.task;

import com.torvevio.nebula.event.sdk.service.EventContainerManagement;
import com.torvevio.nebula.event.sdk.service.LocalEventContainerManagement;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 事件数据有效性的定时重置任务：重新登记本应用的事件提供者，刷新其resetTime，使其不会超出有效期
 */
public class EventDataValidityReset implements Runnable {

    @Autowired
    private LocalEventContainerManagement localEventContainerManagement;
    @Autowired
    private EventContainerManagement eventContainerManagement;

    @Override
    public void run() {
        eventContainerManagement.putEventProvider(localEventContainerManagement.getEventContainer());
    }
}
