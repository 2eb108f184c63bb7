/*
 * Declares ways to publish an event DTO: by event type plus a serializable method reference, or by
 * a ready list of consumers, each optionally with a chain implementation class, or directly with
 * an EventResponse returned. The two default methods throw IllegalArgumentException, so an
 * implementation must override them to support those calls.
 */
package com.torvevio.nebula.event.sdk.service;

import com.torvevio.nebula.event.sdk.function.SerializableBiConsumer;
import com.torvevio.nebula.event.sdk.model.EventResponse;

import java.util.List;

/**
 * 事件网络客户端
 *
 */
public interface NebulaNetEventClient {

    /**
     * The function is a SerializableBiConsumer, so LambdaUtils.getFunctionName can read its
     * implementation method name.
     */
    void publish(NebulaEventDto eventDto, Class<? extends NebulaEvent> clazz, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> function);

    default void publishWithNoBreak(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> clazz,
              SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func){

        // Thrown on every call, whatever the arguments, unless an implementing class overrides
        // this method.
        throw new IllegalArgumentException("not support publishWithNoBreak method!!!");
    }

    default void publishToService(NebulaEventDto nebulaEventDto, Class<? extends NebulaEvent> clazz,
                                                SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> func){

        throw new IllegalArgumentException("not support publishToService method!!!");
    }

    void publish(NebulaEventDto eventDto, Class<? extends NebulaEvent> clazz, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> function, Class<? extends NebulaNetEventConsumerChain> eventConsumerChain);

    /**
     * Takes consumers already built, such as those NebulaNetEventArrangement.arrangeEvent returns.
     */
    void publish(NebulaEventDto eventDto, List<NebulaNetEventConsumer> nebulaNetEventConsumers, Class<? extends NebulaNetEventConsumerChain> eventConsumerChain);

    void publish(NebulaEventDto eventDto, List<NebulaNetEventConsumer> nebulaNetEventConsumers);

    EventResponse directPublish(NebulaEventDto eventDto, Class<? extends NebulaEvent> clazz, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> function);

    EventResponse publishToApplication(NebulaEventDto eventDto, Class<? extends NebulaEvent> clazz, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> function);
}
