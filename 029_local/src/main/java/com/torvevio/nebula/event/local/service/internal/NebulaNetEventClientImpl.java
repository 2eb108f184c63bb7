/*
 * Publishes events to the remote services that implement them. Most variants turn func into a
 * method name, ask the container management for the EventProviders registered for the event, set
 * that name on each provider, and have the arrangement turn the providers into consumers. A new
 * prototype chain bean then runs those consumers. publish lets a consumer's exception end the run,
 * publishWithNoBreak logs it and goes on, and publishToService and publishToApplication keep only
 * providers whose service is the DTO's app. directPublish and publishToApplication return the
 * collected EventResponse.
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

/**
 * 网络版事件发布器
 *
 */
@Component
public class NebulaNetEventClientImpl implements NebulaNetEventClient {

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Optional injection, so this field is null when no such bean exists.
     */
    @Autowired(required = false)
    private NebulaNetEventContainerManagement nebulaNetEventContainerManagement;

    @Autowired(required = false)
    private NebulaNetEventArrangement nebulaNetEventArrangement;

    @Override
    public void publish(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event,
                        SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        // The default chain lets any consumer's exception propagate and stops the remaining
        // consumers.
        this.publish(nebulaEventDto, event, func, NebulaNetEventConsumerChainImpl.class);
    }

    @Override
    public void publishWithNoBreak(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        // This chain logs a failing consumer's exception and continues with the next consumer.
        this.publish(nebulaEventDto, event, func, NebulaNetEventConsumerChainWithNoBreakImpl.class);
    }

    @Override
    public void publishToService(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        String methodName = getMethodName(func);
        //获取有哪些配置了此类事件的服务以及对应的具体实现
        List<EventProvider> eventProviders = nebulaNetEventContainerManagement.getEventProvider(event);
        // A null provider list becomes empty so the stream can run. Objects.equals also lets a
        // provider with no service name match a DTO with no app name.
        eventProviders = ObjectUtils.defaultIfNull(eventProviders, Lists.newArrayList());
        eventProviders = eventProviders.stream().filter(provider -> Objects.equals(provider.getServiceName(),nebulaEventDto.getAppName())).collect(Collectors.toList());
        // Unlike publish, which returns quietly, this throws when no provider belongs to the DTO's
        // app.
        if (CollectionUtils.isEmpty(eventProviders)) {
            throw new IllegalArgumentException("事件未找到对应的业务实现系统,请检查业务系统是否正常!");
        }
        for (EventProvider eventProvider : eventProviders) {
            eventProvider.setMethodName(methodName);
        }
        List<NebulaNetEventConsumer> nebulaNetEventConsumers = nebulaNetEventArrangement.arrangeEvent(eventProviders);
        this.publish(nebulaEventDto, nebulaNetEventConsumers, NebulaNetEventConsumerChainImpl.class);
    }

    @Override
    public void publish(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event,
                        SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func,
                        Class<? extends NebulaNetEventConsumerChain> chainClass) {
        String methodName = getMethodName(func);
        //获取有哪些配置了此类事件的服务以及对应的具体实现
        List<EventProvider> eventProviders = nebulaNetEventContainerManagement.getEventProvider(event);
        // With no registered providers, publishing does nothing and raises no error.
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
        // getBean with arguments passes the list to the chain's constructor. Because the chain is
        // prototype-scoped, each publish gets its own instance and its own iteration state.
        NebulaNetEventConsumerChain chain = applicationContext.getBean(chainClass, nebulaNetEventConsumers);
        chain.execute(nebulaEventDto);
    }

    @Override
    public void publish(NebulaEventDto nebulaEventDto, List<NebulaNetEventConsumer> nebulaNetEventConsumers) {
        NebulaNetEventConsumerChain chain = applicationContext.getBean(NebulaNetEventConsumerChainImpl.class, nebulaNetEventConsumers);
        chain.execute(nebulaEventDto);
    }

    @Override
    public EventResponse directPublish(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event,
                                       SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        String methodName = getMethodName(func);
        //获取有哪些配置了此类事件的服务以及对应的具体实现
        List<EventProvider> eventProviders = nebulaNetEventContainerManagement.getEventProvider(event);
        if (CollectionUtils.isEmpty(eventProviders)) {
            return null;
        }
        // Every provider must share one service name. For example, services [A, A] pass, while [A,
        // B] throw. While serviceName is still blank it takes the next provider's name.
        String serviceName = null;
        for (EventProvider provider : eventProviders) {
            String service = provider.getServiceName();
            if (StringUtils.isBlank(serviceName)) {
                //第一个赋值
                serviceName = service;
                continue;
            }
            if (!serviceName.equals(service)) {
                throw new IllegalArgumentException("此事件方法只能调用一个事件实现");
            }
        }

        // Only the first provider is called, even when the same service is registered several
        // times.
        EventProvider eventProvider = eventProviders.get(0);
        eventProvider.setMethodName(methodName);
        // The consumer runs with a null chain, so it answers this one call and continues no chain.
        NebulaResponseEventConsumer consumer = applicationContext.getBean(DirectNebulaNetEventConsumer.class, eventProvider);
        consumer.execute(nebulaEventDto, null);
        return consumer.getEventResponse();
    }

    @Override
    public EventResponse publishToApplication(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> event, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        String methodName = getMethodName(func);
        //获取有哪些配置了此类事件的实现系统
        List<EventProvider> eventProviders = nebulaNetEventContainerManagement.getEventProvider(event);
        // Returns null when nothing is registered, where publishToService would throw.
        if (CollectionUtils.isEmpty(eventProviders)) {
            return null;
        }
        for (EventProvider eventProvider : eventProviders) {
            eventProvider.setMethodName(methodName);
        }
        // 过滤同一个系统部署多个实现
        Collection<String> counter = new LinkedList<>();
        UnaryOperator<List<EventProvider>> unaryOperator = new UnaryOperator<List<EventProvider>>() {
            @Override
            public List<EventProvider> apply(List<EventProvider> eventProviderList) {
                return eventProviderList.stream()
                        .filter(eventProvider -> {
                            boolean matchApplication = eventProvider.getServiceName().equals(nebulaEventDto.getAppName());
                            boolean haveMatch = !CollectionUtils.isEmpty(counter) && counter.contains(nebulaEventDto.getAppName());
                            boolean result = matchApplication && !haveMatch;
                            if (result) {
                                counter.add(nebulaEventDto.getAppName());
                            }
                            return result;
                        })
                        .collect(Collectors.toList());
            }
        };


        Class<? extends NebulaNetEventConsumer> consumerClass = DirectNebulaNetEventConsumer.class;
        // consumerClass asks for DirectNebulaNetEventConsumer instances, whose responses are read
        // below. Any other consumer is skipped by the instanceof check.
        List<NebulaNetEventConsumer> nebulaNetEventConsumers = nebulaNetEventArrangement.arrangeEvent(eventProviders, unaryOperator, consumerClass);
        this.publish(nebulaEventDto, nebulaNetEventConsumers, NebulaNetEventConsumerChainImpl.class);
        List<String> responseList = new ArrayList<>();
        for (NebulaNetEventConsumer consumer : nebulaNetEventConsumers) {
            if (consumer instanceof DirectNebulaNetEventConsumer) {
                EventResponse eventResponse = ((DirectNebulaNetEventConsumer) consumer).getEventResponse();
                // A response that carries a list contributes its entries, and one without
                // contributes itself serialized to JSON. For example, responses ["a","b"] and an
                // empty one give ["a","b","{...}"].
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
        // The merged response names EventResponse itself as its subclass.
        eventResponse.setSubClassName(EventResponse.class.getName());
        return eventResponse;
    }

    /**
     * 获取方法名
     */
    private String getMethodName(SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func) {
        String methodName;
        try {
            // LambdaUtils reads the name of the method that func refers to. Any failure is
            // rethrown unchecked with the cause kept.
            methodName = LambdaUtils.getFunctionName(func);
        } catch (Exception e) {
            throw new RuntimeException("请在代码内部校验正确的lambda表达式", e);
        }
        return methodName;
    }


}
