/*
 * Publishes an event to the providers registered for it. It finds them through
 * EventContainerManagement, stamps them with the method name taken from the given lambda, turns
 * them into consumers through EventArrangement and runs the consumers in an EventConsumerChain.
 * publish only dispatches, and directPublish calls a single provider and returns its response.
 * publishToApplication keeps one provider per context path, optionally limited to one application,
 * and merges the consumers' responses. publishOnTransaction does the same, then sends a commit, or
 * on failure a rollback, through the same consumer instances. Each run fetches a new chain bean,
 * since a chain walks its consumers only once.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.event.sdk.dto.TransactionEventDto;
import com.torvevio.nebula.event.sdk.function.SerializableBiConsumer;
import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.EventArrangement;
import com.torvevio.nebula.event.sdk.service.EventClient;
import com.torvevio.nebula.event.sdk.service.EventConsumer;
import com.torvevio.nebula.event.sdk.service.EventConsumerChain;
import com.torvevio.nebula.event.sdk.service.EventContainerManagement;
import com.torvevio.nebula.event.sdk.service.NebulaEvent;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import com.torvevio.nebula.event.sdk.service.ResponseEventConsumer;
import com.torvevio.nebula.event.sdk.util.LambdaUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class EventClientImpl implements EventClient {

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired(required = false)
    private EventContainerManagement eventContainerManagement;

    @Autowired(required = false)
    private EventArrangement eventArrangement;

    public void publish(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        publish(nebulaEventDto, event, func, EventConsumerChainImpl.class);
    }

    public void publish(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func, Class<? extends EventConsumerChain> chainClass) {
        // 获取方法名称
        String methodName = getMethodName(func);
        // 获取事件的生产者
        List<EventProvider> eventProviders = eventContainerManagement.getEventProvider(event);
        if (CollectionUtils.isEmpty(eventProviders)) {
            return;
        }
        // Sets the method name on the provider objects returned by the container, before
        // arrangement turns them into consumers.
        for (EventProvider eventProvider : eventProviders) {
            eventProvider.setMethodName(methodName);
        }
        // 返回事件消费者集合
        List<EventConsumer> eventConsumers = eventArrangement.arrangeEvent(eventProviders);
        // 发布消息
        publish(nebulaEventDto, eventConsumers, chainClass);
    }

    public void publish(NebulaEventDto nebulaEventDto, List<EventConsumer> eventConsumers, Class<? extends EventConsumerChain> chainClass) {
        // The consumer list is the chain's constructor argument. A fresh chain is built each time,
        // so its iteration starts at the first consumer.
        EventConsumerChain chain = applicationContext.getBean(chainClass, eventConsumers);
        // 调用事件责任链
        chain.execute(nebulaEventDto);
    }

    public void publish(NebulaEventDto nebulaEventDto, List<EventConsumer> eventConsumers) {
        EventConsumerChain chain = applicationContext.getBean(EventConsumerChainImpl.class, eventConsumers);
        // 调用事件责任链
        chain.execute(nebulaEventDto);
    }

    public EventResponse directPublish(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        // 获取方法名称
        String methodName = getMethodName(func);
        // 获取事件的生产者
        List<EventProvider> eventProviders = eventContainerManagement.getEventProvider(event);
        if (CollectionUtils.isEmpty(eventProviders)) {
            return null;
        }
        // 提示：直接派单不支持多个服务同时调用相同的实现。且只调用一个
        String serviceName = null;
        // All non-blank service names must be equal, and blank names are skipped only until the
        // first non-blank one is seen. Example: [null, "a", "a"] passes, while ["a", "b"] throws.
        for (EventProvider provider : eventProviders) {
            String service = provider.getServiceName();
            if (StringUtils.isBlank(serviceName)) {
                serviceName = service;
                continue;
            }
            if (!serviceName.equals(service)) {
                throw new IllegalArgumentException("此事件方法只能调用一个事件实现");
            }
        }
        // 需要调用的事件生产者
        EventProvider eventProvider = eventProviders.get(0);
        eventProvider.setMethodName(methodName);
        // 返回数据的事件消费者
        ResponseEventConsumer consumer = applicationContext.getBean(DirectEventConsumer.class, eventProvider);
        // 调用事件消费者
        consumer.execute(nebulaEventDto, null);
        // Null when the listener's reply named no EventResponse subclass.
        return consumer.getEventResponse();
    }

    public EventResponse publishToApplication(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        // 事件监听端派单
        List<EventConsumer> eventConsumers = getResponseConsumer(nebulaEventDto, event, func);
        // Null only when no provider is registered. A filter that leaves no providers still yields
        // an empty merged response.
        if (eventConsumers == null) {
            return null;
        }
        // 调用事件监听端
        publish(nebulaEventDto, eventConsumers, EventConsumerChainImpl.class);
        // 获取事件监听实现类执行后的返回
        return getEventResponse(eventConsumers);
    }

    /**
     * Runs two rounds over the same consumer instances: first the event itself with isTransaction
     * set, then a TransactionEventDto carrying commitCommand true. Reused DirectEventConsumers
     * send the second round to the server that answered the first and stamp its transaction id.
     */
    public EventResponse publishOnTransaction(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        TransactionEventDto dto = new TransactionEventDto();
        List<EventConsumer> eventConsumers = null;
        try {
            // 事件监听端派单
            eventConsumers = getResponseConsumer(nebulaEventDto, event, func);
            // Unlike publishToApplication, an empty consumer list returns null here.
            if (CollectionUtils.isEmpty(eventConsumers)) {
                return null;
            }
            for (EventConsumer consumer : eventConsumers) {
                consumer.isTransaction(true);
            }
            // 调用事件监听端
            publish(nebulaEventDto, eventConsumers, EventConsumerChainImpl.class);
            // 获取事件监听实现类执行后的返回
            EventResponse eventResponse = getEventResponse(eventConsumers);
            // The commit reuses the consumer list, so each consumer's stored response drives its
            // second request.
            dto.setCommitCommand(true);
            publish(dto, eventConsumers, EventConsumerChainImpl.class);
            // Returns the response gathered before the commit.
            return eventResponse;
        } catch (Exception e) {
            // 通知各事件监听端回滚
            if (!CollectionUtils.isEmpty(eventConsumers)) {
                dto.setCommitCommand(false);
                publish(dto, eventConsumers, EventConsumerChainImpl.class);
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Only ResponseEventConsumer results count; consumers without a response are skipped. A response
     * that has its own list contributes those entries, otherwise its whole JSON. The merged result
     * names the base EventResponse class.
     */
    private EventResponse getEventResponse(List<EventConsumer> eventConsumers) {
        // Entries follow the order of the consumer list.
        List<String> responseList = new ArrayList<>();
        for (EventConsumer consumer : eventConsumers) {
            if (consumer instanceof ResponseEventConsumer) {
                ResponseEventConsumer responseEventConsumer = (ResponseEventConsumer) consumer;
                EventResponse eventResponse = responseEventConsumer.getEventResponse();
                if (Objects.isNull(eventResponse)) {
                    continue;
                }
                List<String> eventResponses = eventResponse.getEventResponses();
                if (CollectionUtils.isEmpty(eventResponses)) {
                    String jsonStr = JsonUtils.obj2JsonString(eventResponse);
                    responseList.add(jsonStr);
                } else {
                    responseList.addAll(eventResponses);
                }
            }
        }
        EventResponse eventResponse = new EventResponse();
        eventResponse.setEventResponses(responseList);
        eventResponse.setSubClassName(EventResponse.class.getName());
        return eventResponse;
    }

    private List<EventConsumer> getResponseConsumer(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        // 获取方法名称
        String methodName = getMethodName(func);
        // 获取事件的生产者
        List<EventProvider> eventProviders = eventContainerManagement.getEventProvider(event);
        if (CollectionUtils.isEmpty(eventProviders)) {
            return null;
        }
        for (EventProvider eventProvider : eventProviders) {
            eventProvider.setMethodName(methodName);
        }
        Collection<String> counter = new LinkedList<>();
        UnaryOperator<List<EventProvider>> unaryOperator = (eventProviderList) -> {
            return eventProviderList.stream()
                    //filter:如果上下文路径重复了 过滤掉
                    .filter(eventProvider -> {
                        // 是否同一个应用
                        boolean equals;
                        // A blank app name accepts every context path. Otherwise only "/" +
                        // appName matches, so appName "order" keeps "/order".
                        if (StringUtils.isBlank(nebulaEventDto.getAppName())) {
                            equals = true;
                        } else {
                            equals = eventProvider.getContextPath().equals("/" + nebulaEventDto.getAppName());
                        }
                        // The path is recorded even when the app does not match, and no sorting
                        // follows, so the first provider for each path in container order decides.
                        boolean contains = counter.contains(eventProvider.getContextPath());
                        boolean result = equals && !contains;
                        if (!contains) {
                            counter.add(eventProvider.getContextPath());
                        }
                        return result;
                    })
                    .collect(Collectors.toList());
        };
        // Providers in this JVM still become LocalEventConsumer, which keeps the results too.
        Class<? extends EventConsumer> consumerClass = DirectEventConsumer.class;
        // 获取事件的消费者
        return eventArrangement.arrangeEvent(eventProviders, unaryOperator, consumerClass);
    }

    private String getMethodName(SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        String methodName;
        try {
            // Any failure to resolve the lambda's method name becomes a RuntimeException with the
            // cause attached.
            methodName = LambdaUtils.getFunctionName(func);
        } catch (Exception e) {
            throw new RuntimeException("请在代码内部校验正确的lambda表达式", e);
        }
        return methodName;
    }

}
