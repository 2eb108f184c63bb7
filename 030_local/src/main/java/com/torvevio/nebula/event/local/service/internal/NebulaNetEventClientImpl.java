/*
 * Publishes events to remote providers. It looks up the providers registered for an event
 * interface and takes the target method name from a serializable method-reference lambda. The
 * arrangement service then turns the providers into consumers, and a consumer-chain bean, built
 * per call with those consumers, runs them. The variants differ in which providers are kept and
 * which chain class is used. Some variants run one consumer directly or gather replies into a
 * single EventResponse. The container-management and arrangement beans are optional injections,
 * yet every publishing path that does a provider lookup calls them.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.event.sdk.function.SerializableBiConsumer;
import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.NebulaEvent;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventArrangement;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventClient;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventConsumer;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventConsumerChain;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventContainerManagement;
import com.torvevio.nebula.event.sdk.service.NebulaResponseEventConsumer;
import com.torvevio.nebula.event.sdk.util.LambdaUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class NebulaNetEventClientImpl implements NebulaNetEventClient {

    /**
     * Used as a factory: chain and consumer beans are fetched with constructor arguments on each
     * call.
     */
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired(required = false)
    private NebulaNetEventContainerManagement nebulaNetEventContainerManagement;
    @Autowired(required = false)
    private NebulaNetEventArrangement nebulaNetEventArrangement;

    /**
     * Delegates to the general publish using NebulaNetEventConsumerChainImpl.
     */
    @Override
    public void publish(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        this.publish(nebulaEventDto, event, func, NebulaNetEventConsumerChainImpl .class);
    }

    /**
     * Same as publish, but runs the consumers with NebulaNetEventConsumerChainWithNoBreakImpl.
     */
    @Override
    public void publishWithNoBreak(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        this.publish(nebulaEventDto, event, func, NebulaNetEventConsumerChainWithNoBreakImpl.class);
    }

    @Override
    public void publishToService(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        // The method name is resolved before the lookup, so an invalid lambda fails even when no
        // provider is registered.
        String methodName = getMethodName(func);
        List<EventProvider> eventProviders = nebulaNetEventContainerManagement.getEventProvider(event);
        eventProviders = ObjectUtils.defaultIfNull(eventProviders, Lists.newArrayList());
        // Keeps only providers whose service name equals the DTO's appName exactly. Unlike
        // publish, an empty result here is an error, not a silent no-op.
        eventProviders = eventProviders.stream().filter(eventProvider -> Objects.equals(eventProvider.getServiceName(), nebulaEventDto.getAppName())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(eventProviders)) {
            throw new IllegalArgumentException("事件未找到对应的业务实现系统,请检查业务系统是否正常!");
        }
        for (EventProvider eventProvider : eventProviders) {
            // Every provider returned by the lookup is given the method name before arrangement,
            // so the consumers built from them call that method.
            eventProvider.setMethodName(methodName);
        }
        List<NebulaNetEventConsumer> nebulaNetEventConsumers = nebulaNetEventArrangement.arrangeEvent(eventProviders);
        this.publish(nebulaEventDto, nebulaNetEventConsumers, NebulaNetEventConsumerChainImpl.class);
    }

    @Override
    public void publish(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func, Class<? extends NebulaNetEventConsumerChain> chainClass) {
        String methodName = getMethodName(func);
        List<EventProvider> eventProviders = nebulaNetEventContainerManagement.getEventProvider(event);
        // No registered provider means nothing is published and no error is raised.
        if (CollectionUtils.isEmpty(eventProviders)) {
            return;
        }
        for (EventProvider eventProvider : eventProviders) {
            eventProvider.setMethodName(methodName);
        }
        List<NebulaNetEventConsumer> nebulaNetEventConsumers = nebulaNetEventArrangement.arrangeEvent(eventProviders);
        this.publish(nebulaEventDto, nebulaNetEventConsumers, chainClass);
    }

    @Override
    public void publish(NebulaEventDto nebulaEventDto, List<NebulaNetEventConsumer> nebulaNetEventConsumers, Class<? extends NebulaNetEventConsumerChain> chainClass) {
        // The consumer list is passed as a constructor argument to getBean, so each call builds
        // its chain from the consumers arranged for this event.
        NebulaNetEventConsumerChain chain = applicationContext.getBean(chainClass, nebulaNetEventConsumers);
        chain.execute(nebulaEventDto);
    }

    @Override
    public void publish(NebulaEventDto nebulaEventDto, List<NebulaNetEventConsumer> nebulaNetEventConsumers) {
        NebulaNetEventConsumerChain chain = applicationContext.getBean(NebulaNetEventConsumerChainImpl.class, nebulaNetEventConsumers);
        chain.execute(nebulaEventDto);
    }

    /**
     * 直接调用事件方法，绕过事件链，直接调用实现方
     */
    @Override
    public EventResponse directPublish(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        // All providers must belong to one service name; only the first provider is then called,
        // with no chain. For example, providers with service names A, A, A are fine, but A, B
        // throws. A blank first name is skipped, and the next name is used for the comparison.
        String methodName = getMethodName(func);
        List<EventProvider> eventProviders = nebulaNetEventContainerManagement.getEventProvider(event);
        if (CollectionUtils.isEmpty(eventProviders)) {
            // Returns null, not an empty response, when no provider is registered, so callers must
            // check for null.
            return null;
        }
        String serviceName = null;
        for (EventProvider eventProvider : eventProviders) {
            String service = eventProvider.getServiceName();
            if (StringUtils.isBlank(serviceName)) {
                serviceName = service;
                continue;
            }
            if (!serviceName.equals(service)) {
                throw new IllegalArgumentException("此事件方法只能调用一个事件实现");
            }
        }
        EventProvider eventProvider = eventProviders.get(0);
        eventProvider.setMethodName(methodName);
        NebulaResponseEventConsumer consumer = applicationContext.getBean(DirectNebulaNetEventConsumer.class, eventProvider);
        // The consumer is run with a null second argument; its reply is read from the consumer
        // afterwards.
        consumer.execute(nebulaEventDto, null);
        return consumer.getEventResponse();
    }

    /**
     * 发布到应用消费，但是不执行剩下结点
     */
    @Override
    public EventResponse publishToApplication(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        // Runs a chain in which, at most, the first provider whose context path contains the DTO's
        // appName survives filtering. The replies of the direct consumers are then flattened into
        // one EventResponse.
        String methodName = getMethodName(func);
        List<EventProvider> eventProviders = nebulaNetEventContainerManagement.getEventProvider(event);
        if (CollectionUtils.isEmpty(eventProviders)) {
            return null;
        }
        for (EventProvider eventProvider : eventProviders) {
            eventProvider.setMethodName(methodName);
        }
        // One counter is shared by the filter lambda for this whole call. After the first match,
        // every later provider fails the empty check. For example, with appName orders and context
        // paths /orders then /orders-v2, only /orders is kept.
        final Collection<String> counter = new LinkedList<>();
        UnaryOperator<List<EventProvider>> unaryOperator = eventProviderList -> {
            return eventProviderList.stream().filter(eventProvider -> {
                // This is a substring test, not an equality test, so one appName can match several
                // context paths.
                boolean contains = eventProvider.getContextPath().contains(nebulaEventDto.getAppName());
                boolean empty = CollectionUtils.isEmpty(counter);
                boolean result = contains && empty;
                if (result) {
                    counter.add(nebulaEventDto.getAppName());
                }
                return result;
            }).collect(Collectors.toList());
        };
        Class<? extends NebulaNetEventConsumer> consumerClass = DirectNebulaNetEventConsumer.class;
        List<NebulaNetEventConsumer> nebulaNetEventConsumers = nebulaNetEventArrangement.arrangeEvent(eventProviders, unaryOperator, consumerClass);
        this.publish(nebulaEventDto, nebulaNetEventConsumers, NebulaNetEventConsumerChainImpl.class);
        List<String> responseList = new ArrayList<>();
        // Only DirectNebulaNetEventConsumer instances hold a reply. Other consumers the
        // arrangement may return add nothing.
        for (NebulaNetEventConsumer consumer : nebulaNetEventConsumers) {
            if (consumer instanceof DirectNebulaNetEventConsumer) {
                EventResponse eventResponse = ((DirectNebulaNetEventConsumer) consumer).getEventResponse();
                List<String> eventResponses = eventResponse.getEventResponses();
                // A consumer with no nested reply list is kept as its whole EventResponse
                // serialised to JSON. Otherwise its list entries are appended as they are.
                if (CollectionUtils.isEmpty(eventResponses)) {
                    String jsonStr = JsonUtils.obj2JsonString(eventResponse);
                    responseList.add(jsonStr);
                } else {
                    responseList.addAll(eventResponses);
                }
            }
        }
        final EventResponse eventResponse = new EventResponse();
        eventResponse.setEventResponses(responseList);
        // The sub-class name names EventResponse itself, so readers treat each entry of
        // eventResponses as a separate reply string.
        eventResponse.setSubClassName(EventResponse.class.getName());
        return eventResponse;
    }

    /**
     * Any failure to resolve the lambda's method name is rethrown as a RuntimeException that asks
     * for a valid method-reference lambda.
     */
    private String getMethodName(SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        try {
            return LambdaUtils.getFunctionName(func);
        } catch (Exception e) {
            throw new RuntimeException("请在代码内部校验正确的lambda表达式", e);
        }
    }
}
