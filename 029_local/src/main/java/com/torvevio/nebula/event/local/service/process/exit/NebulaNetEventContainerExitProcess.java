/*
 * Listens for the Spring context-closed event and hands the whole local event map, keyed by string
 * with a set of events per key, to the network container management so this service's providers
 * are withdrawn. It relies on the local container still being populated at shutdown.
 */
package com.torvevio.nebula.event.local.service.process.exit;

import com.torvevio.nebula.event.sdk.service.NebulaEvent;
import com.torvevio.nebula.event.sdk.service.NebulaEventContainerManagement;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventContainerManagement;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.stereotype.Service;

/**
 * 该类用于服务取消注册流程，当接收到SpringBoot应用关闭事件后，即移除本服务在网络事件容器中注册的事件提供者
 */
// the network registry lives in nacos: only under event.scheme=nacos
@ConditionalOnProperty(name = "event.scheme", havingValue = "nacos")
@Service
public class NebulaNetEventContainerExitProcess implements ApplicationListener<ContextClosedEvent> {

	@Autowired
	private NebulaEventContainerManagement nebulaEventContainerManagement;

	@Autowired
	private NebulaNetEventContainerManagement nebulaNetEventContainerManagement;

	@Override
	public void onApplicationEvent(ContextClosedEvent event) {
		// The map is read at close time, so it covers whatever the local container holds then, not
		// what it held at startup.
		Map<String, Set<NebulaEvent>> eventContainer = nebulaEventContainerManagement.getEventContainer();
		nebulaNetEventContainerManagement.removeEventProviderIgnore(eventContainer);
	}
}
