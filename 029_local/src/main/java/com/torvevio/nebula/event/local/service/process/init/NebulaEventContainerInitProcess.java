/*
 * Registers this service's events with the network container at startup. It first fills the local
 * container from implementation class names, then reads the resulting map and publishes it as
 * event providers, the counterpart of the close-time removal that uses the same two management
 * beans.
 */
package com.torvevio.nebula.event.local.service.process.init;

import com.torvevio.nebula.event.sdk.service.NebulaEvent;
import com.torvevio.nebula.event.sdk.service.NebulaEventContainerManagement;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventContainerManagement;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Runs once, after the application context has refreshed and every bean is injected.
 */
// the network registry lives in nacos: only under event.scheme=nacos
@ConditionalOnProperty(name = "event.scheme", havingValue = "nacos")
@Component
public class NebulaEventContainerInitProcess implements CommandLineRunner {
	@Autowired
	private NebulaEventContainerManagement nebulaEventContainerManagement;

	@Autowired
	private NebulaNetEventContainerManagement nebulaNetEventContainerManagement;

	@Override
	public void run(String... args) throws Exception {
		// This must run before the container is read, or the map published below would lack the
		// events loaded here.
		nebulaEventContainerManagement.putEventImplByClassName();
		Map<String, Set<NebulaEvent>> eventContainer = nebulaEventContainerManagement.getEventContainer();
		nebulaNetEventContainerManagement.putEventProvider(eventContainer);
	}
}
