/*
 * Indexes the NebulaEvent beans by the interfaces their classes implement, so callers can find
 * every implementation of an event interface by the interface's fully qualified name.
 * putEventImplByClassName fills the map from the injected beans; before it runs, or for an unknown
 * name, getEventImplByClassName returns null.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.event.sdk.service.NebulaEvent;
import com.torvevio.nebula.event.sdk.service.NebulaEventContainerManagement;
import com.torvevio.nebula.event.sdk.util.AopTargetUtils;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 事件关系管理实现
 *
 */

@Component
public class NebulaEventContainerManagementImpl implements NebulaEventContainerManagement {
    /**
     * key 为接口的，value 为接口的实现类，set集合可以包含多个实现类
     */
    private Map<String, Set<NebulaEvent>> nebulaEventContainer = new ConcurrentHashMap<>();

    /**
     * Optional injection: null when no NebulaEvent bean exists, which the method below treats like
     * an empty list.
     */
    @Autowired(required = false)
    List<NebulaEvent> nebulaEvents;

    @Override
    public Set<NebulaEvent> getEventImplByClassName(String className) {
        return nebulaEventContainer.get(className);
    }

    @Override
    public void putEventImplByClassName() {
        if (CollectionUtils.isEmpty(nebulaEvents)) {
            return;
        }
        for (NebulaEvent nebulaEvent : nebulaEvents) {
            Object target = null;
            try {
                // Interfaces are read from the unwrapped target rather than from the bean itself,
                // which may be a proxy. A bean that cannot be unwrapped is printed and skipped.
                target = AopTargetUtils.getTarget(nebulaEvent);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            Class<?> eventClass = target.getClass();
            // getInterfaces lists only the interfaces the class declares directly, not those of
            // its superclasses or super-interfaces.
            Class<?>[] interfaces = eventClass.getInterfaces();
            if (ArrayUtils.isEmpty(interfaces)) {
                continue;
            }
            for (Class<?> anInterface : interfaces) {
                String name = anInterface.getName();
                Set<NebulaEvent> eventSet = nebulaEventContainer.get(name);
                if (!CollectionUtils.isEmpty(eventSet)) {
                    // The bean as injected is stored, not the unwrapped target, so calls made
                    // through the map still pass through any proxy.
                    eventSet.add(nebulaEvent);
                } else {
                    // The inner sets are plain HashSets. Only the outer map is concurrent.
                    Set<NebulaEvent> set = Sets.newHashSet();
                    set.add(nebulaEvent);
                    nebulaEventContainer.put(name, set);
                }

            }
        }
    }

    @Override
    public Map<String, Set<NebulaEvent>> getEventContainer() {
        // Returns the live map itself, so later changes are visible to the caller.
        return nebulaEventContainer;
    }
}
