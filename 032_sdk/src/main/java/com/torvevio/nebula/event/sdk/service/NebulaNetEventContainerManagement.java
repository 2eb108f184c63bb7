/*
 * Declares provider bookkeeping: fill or prune from a map of name strings to NebulaEvent sets, and
 * look up EventProvider lists by event class.
 */
package com.torvevio.nebula.event.sdk.service;

import com.torvevio.nebula.event.sdk.model.EventProvider;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 事件容器管理
 *
 */
public interface NebulaNetEventContainerManagement {

    /**
     * 根据事件类名获取对应事件实现类
     *
     * @param eventClassName 事件的类名
     * @param appName 获取匹配的所在服
     * @return List<EventProvider> 事件实现列表
     */
    @Deprecated
    List<EventProvider> getEventProvider(Class<? extends NebulaEvent> eventClassName, String appName);

    void removeEventProviderIgnore(Map<String, Set<NebulaEvent>> eventContainer);

    /**
     * Takes the same Map shape that NebulaEventContainerManagement.getEventContainer returns.
     */
    void putEventProvider(Map<String, Set<NebulaEvent>> eventContainer);

    List<EventProvider> getEventProvider(Class<? extends NebulaEvent> eventClassName);

}
