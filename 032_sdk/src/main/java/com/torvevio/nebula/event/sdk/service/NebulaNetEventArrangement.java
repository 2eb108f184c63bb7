/*
 * Declares four overloads that turn a list of EventProvider entries into a list of
 * NebulaNetEventConsumer instances.
 */
package com.torvevio.nebula.event.sdk.service;

import com.torvevio.nebula.event.sdk.model.EventProvider;

import java.util.List;
import java.util.function.UnaryOperator;

/**
 * 事件安排
 *
 */
public interface NebulaNetEventArrangement {

    List<NebulaNetEventConsumer> arrangeEvent(List<EventProvider> providers);

    /**
     * Variant that also takes a NebulaNetEventConsumer subtype as a Class object.
     */
    List<NebulaNetEventConsumer> arrangeEvent(List<EventProvider> providers, Class<? extends NebulaNetEventConsumer> eventConsumerImpl);

    /**
     * Variant that also takes a function mapping one provider list to another.
     */
    List<NebulaNetEventConsumer> arrangeEvent(List<EventProvider> providers, UnaryOperator<List<EventProvider>> listUnaryOperator);

    List<NebulaNetEventConsumer> arrangeEvent(List<EventProvider> providers, UnaryOperator<List<EventProvider>> listUnaryOperator, Class<? extends NebulaNetEventConsumer> eventConsumerImpl);
}
