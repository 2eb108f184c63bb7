/*
 * Runs once after the Spring Boot application has started. It fills the local event container with
 * implementation beans and publishes that map to the central container. It then starts the
 * validity keeper, which supplements local data from the central container.
 */
package com.torvevio.nebula.event.local.process.init;

import com.torvevio.nebula.event.sdk.service.EventContainerManagement;
import com.torvevio.nebula.event.sdk.service.EventDataValidityKeeper;
import com.torvevio.nebula.event.sdk.service.LocalEventContainerManagement;
import com.torvevio.nebula.event.sdk.service.NebulaEvent;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

/**
 * 启动时初始化本地事件容器并注册到中心容器
 */
@Component
public class EventContainerInitProcess implements CommandLineRunner {

    @Autowired
    private LocalEventContainerManagement localEventContainerManagement;
    @Autowired
    private EventDataValidityKeeper eventDataValidityKeeper;
    @Autowired
    private EventContainerManagement eventContainerManagement;

    /**
     * Order matters here: the map is read only after the beans have been put in, so reading it
     * earlier would publish a container without them. Supervision starts last, once this
     * instance's providers are in the central store.
     */
    @Override
    public void run(String... args) throws Exception {
       //创建所有的实例bean，装配到容器中
        localEventContainerManagement.putEventImplByClassName();
        //获取实例bean装入本地的事件容器中
        Map<String, Set<NebulaEvent>> eventContainer = localEventContainerManagement.getEventContainer();
        //将eventContainer装载到中心容器
        eventContainerManagement.putEventProvider(eventContainer);
        //开始监视程序，将中心容器中的数据来补充eventContainer中的数据
        eventDataValidityKeeper.startSupervision();
    }
}
