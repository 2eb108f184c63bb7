/*
 * Turns a list of event providers into an ordered list of consumers. An operator first filters and
 * orders the providers. Each provider then becomes a LocalEventConsumer when its port, context
 * path and service name match this application, and otherwise a bean of the requested consumer
 * class. Both kinds are fetched from the application context with the provider as constructor
 * argument. The forms without a class default to EventConsumerImpl, and the forms without an
 * operator default to dropping repeated context paths and sorting by order.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.event.sdk.model.EventProperties;
import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.service.EventArrangement;
import com.torvevio.nebula.event.sdk.service.EventConsumer;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class EventArrangementImpl implements EventArrangement {

    @Autowired
    private EventProperties eventProperties;

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * 剔除上下文路径重复的事件生产者，并按照order排序
     */
    @Override
    public List<EventConsumer> arrangeEvent(List<EventProvider> eventProviders) {
        return arrangeEvent(eventProviders, EventConsumerImpl.class);
    }


    public List<EventConsumer> arrangeEvent(List<EventProvider> eventProviders, Class<? extends EventConsumer> clazz) {
        // Null or empty input returns an empty list before any operator is built.
        if (CollectionUtils.isEmpty(eventProviders)) {
            return Lists.newLinkedList();
        }
        // 记录上下文路径是否重复
        Collection<String> counter = new HashSet<>(eventProviders.size());
        UnaryOperator<List<EventProvider>> unaryOperator = (eventProviderList) -> {
            List<EventProvider> collect = eventProviderList.stream()
                    //filter:如果上下文路径重复了 过滤掉
                    .filter(eventProvider -> {
                        // The first provider seen for a context path wins, and filtering runs
                        // before sorting, so a later duplicate is dropped even if its order is
                        // lower. Example: A(/app, order 2), B(/app, order 1), C(/x, no order)
                        // yields A then C.
                        boolean contains = counter.contains(eventProvider.getContextPath());
                        if (!contains) {
                            counter.add(eventProvider.getContextPath());
                        }
                        return !contains;
                    })
                    // 根据order进行升序排序
                    .sorted(Comparator.comparing(eventProvider -> Optional.ofNullable(eventProvider.getOrder()).map(Integer::valueOf).orElse(Integer.MAX_VALUE)))
                    .collect(Collectors.toList());
            return collect;
        };
        return arrangeEvent(eventProviders, unaryOperator, clazz);
    }

    public List<EventConsumer> arrangeEvent(List<EventProvider> eventProviders, UnaryOperator<List<EventProvider>> unaryOperator) {
        return arrangeEvent(eventProviders, unaryOperator, EventConsumerImpl.class);
    }

    /**
     * No empty check here; the operator receives the list as given. An unset server.port or
     * server.servlet.context-path matches a provider whose value is unset as well.
     */
    @Override
    public List<EventConsumer> arrangeEvent(List<EventProvider> eventProviders, UnaryOperator<List<EventProvider>> unaryOperator, Class<? extends EventConsumer> clazz) {
        //按照服务上下文路径重复剔除以及order排序
        eventProviders = unaryOperator.apply(eventProviders);
        List<EventConsumer> eventConsumers = Lists.newLinkedList();
        // The port and context path are read once per call and compared with each provider.
        Environment environment = applicationContext.getEnvironment();
        String port = environment.getProperty("server.port");
        String contextPath = environment.getProperty("server.servlet.context-path");
        for (EventProvider eventProvider : eventProviders) {
            // 判断服务名，上下文路径，端口是否一致
            boolean isSameJvm = StringUtils.equals(port, eventProvider.getPort())
                    && StringUtils.equals(contextPath, eventProvider.getContextPath()) && eventProperties.getNacos().getServiceName().equals(eventProvider.getServiceName());
            // 同一JVM内使用本地消费者，否则使用指定的消费者
            EventConsumer consumer;
            // The service name comes from the nacos section of EventProperties, and all three
            // values must match for the local consumer to be used.
            if (isSameJvm) {
                consumer = applicationContext.getBean(LocalEventConsumer.class, eventProvider);
            } else {
                consumer = applicationContext.getBean(clazz, eventProvider);
            }
            // Consumers keep the arranged provider order, which the chain later follows.
            eventConsumers.add(consumer);
        }
        return eventConsumers;
    }


}
