/*
 * Keeps an in-memory index from interface name to the NebulaEvent beans that implement it.
 * putEventImplByClassName fills it from the injected beans, and getEventImplByClassName and
 * getEventContainer read it. The lookup returns null for a name that has no beans, and
 * getEventContainer hands out the live map itself.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.event.sdk.service.LocalEventContainerManagement;
import com.torvevio.nebula.event.sdk.service.NebulaEvent;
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

@Component
public class LocalEventContainerManagementImpl implements LocalEventContainerManagement {

    /**
     * The stored values are the injected beans themselves, proxies included; only the class used
     * to find interfaces is unwrapped.
     */
    private Map<String, Set<NebulaEvent>> nebulaEventContainer = new ConcurrentHashMap<>();

    /**
     * Optional injection: with no NebulaEvent beans the field stays null and registration returns
     * without doing anything.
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
                // A bean whose target cannot be resolved is skipped after its stack trace is
                // printed.
                target = AopTargetUtils.getTarget(nebulaEvent);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            // register the bean under every interface its unproxied class implements
            Class<?> eventClass = target.getClass();
            // getInterfaces lists only the interfaces this class declares directly, not those
            // inherited from superclasses.
            Class<?>[] interfaces = eventClass.getInterfaces();
            if (ArrayUtils.isEmpty(interfaces)) {
                continue;
            }
            for (Class<?> anInterface : interfaces) {
                String name = anInterface.getName();
                Set<NebulaEvent> eventSet = nebulaEventContainer.get(name);
                // The sets are HashSets, so registering the same bean again under a name adds no
                // duplicate.
                if (!CollectionUtils.isEmpty(eventSet)) {
                    eventSet.add(nebulaEvent);
                } else {
                    Set<NebulaEvent> set = Sets.newHashSet();
                    set.add(nebulaEvent);
                    nebulaEventContainer.put(name, set);
                }
            }
        }
    }

    @Override
    public Map<String, Set<NebulaEvent>> getEventContainer() {
        return nebulaEventContainer;
    }
}
