/*
 * Turns a list of event providers into consumer beans, one per provider kept. The two-argument
 * form sets up the default arrangement: keep the first provider seen for each context path, then
 * sort by numeric order, with providers lacking an order last. The other overloads let callers
 * pass their own list operator or consumer class. All four end in the last overload, which asks
 * the application context for one consumer per arranged provider, passing the provider as the
 * bean's creation argument.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventArrangement;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventConsumer;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 网络版事件安排：剔除上下文路径重复的事件提供者，按order排序，并为每个提供者取得一个消费者
 */
@Component
public class NebulaNetEventArrangementImpl implements NebulaNetEventArrangement {

    @Autowired
    private ApplicationContext applicationContext;

    @Override
    public List<NebulaNetEventConsumer> arrangeEvent(List<EventProvider> providers) {
        return arrangeEvent(providers, NebulaNetEventConsumerImpl.class);
    }

    @Override
    public List<NebulaNetEventConsumer> arrangeEvent(List<EventProvider> providers, Class<? extends NebulaNetEventConsumer> eventConsumerImpl) {
        if (CollectionUtils.isEmpty(providers)) {
            return Lists.newLinkedList();
        }
        // Made fresh on each call, so duplicates are judged only within this list; HashSet.add
        // returns false for a path already seen, so only the first provider per path survives, and
        // providers with a null path collapse into one.
        Collection<String> counter = new HashSet<>(providers.size());
        // Order is parsed with Integer.valueOf, so orders "2", null, "1" sort as "1", "2", null; a
        // non-numeric order throws NumberFormatException during sorting.
        UnaryOperator<List<EventProvider>> unaryOperator = providerList -> providerList.stream()
                .filter(provider -> counter.add(provider.getContextPath()))
                .sorted(Comparator.comparing(provider -> Optional.ofNullable(provider.getOrder()).map(Integer::valueOf).orElse(Integer.MAX_VALUE)))
                .collect(Collectors.toList());
        return arrangeEvent(providers, unaryOperator, eventConsumerImpl);
    }

    @Override
    public List<NebulaNetEventConsumer> arrangeEvent(List<EventProvider> providers, UnaryOperator<List<EventProvider>> listUnaryOperator) {
        return arrangeEvent(providers, listUnaryOperator, NebulaNetEventConsumerImpl.class);
    }

    @Override
    public List<NebulaNetEventConsumer> arrangeEvent(List<EventProvider> providers, UnaryOperator<List<EventProvider>> listUnaryOperator, Class<? extends NebulaNetEventConsumer> eventConsumerImpl) {
        List<NebulaNetEventConsumer> consumers = Lists.newLinkedList();
        if (CollectionUtils.isEmpty(providers)) {
            return consumers;
        }
        // The operator's output, not the input list, decides which consumers are made; an operator
        // returning an empty list yields no consumers.
        for (EventProvider provider : listUnaryOperator.apply(providers)) {
            consumers.add(applicationContext.getBean(eventConsumerImpl, provider));
        }
        return consumers;
    }
}
