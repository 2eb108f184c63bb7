/*
 * Declares a registry from class-name strings to sets of NebulaEvent implementations, with lookup
 * and fill.
 */
package com.torvevio.nebula.event.sdk.service;

import java.util.Map;
import java.util.Set;

/**
 * 事件容器管理
 *
 */
public interface NebulaEventContainerManagement {

    Set<NebulaEvent> getEventImplByClassName(String subClassName);

    void putEventImplByClassName();

    Map<String, Set<NebulaEvent>> getEventContainer();
}
