/*
 * Runs a list of consumers one at a time. Each consumer receives the chain itself and continues
 * the run by calling execute again.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.event.sdk.service.EventConsumer;
import com.torvevio.nebula.event.sdk.service.EventConsumerChain;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 处理事件责任链的默认实现
 * </p>
 */
@Component
@Scope("prototype")
@Lazy
public class EventConsumerChainImpl implements EventConsumerChain {

    private final List<EventConsumer> consumers;

    @Nullable
    private Iterator<EventConsumer> iterator;

    public EventConsumerChainImpl(List<EventConsumer> consumers) {
        // Null or empty input becomes an empty list, so execute then does nothing.
        if (CollectionUtils.isEmpty(consumers)) {
            this.consumers = Lists.newLinkedList();
        } else {
            this.consumers = consumers;
        }
    }

    @Override
    public void execute(NebulaEventDto nebulaEventDto) {
        // The iterator is created once and never reset. Each execute advances by one consumer, and
        // after the last one further calls return without effect, so a chain instance serves a
        // single pass.
        if (this.iterator == null) {
            this.iterator = this.consumers.iterator();
        }
        if (this.iterator.hasNext()) {
            EventConsumer nextConsumer = this.iterator.next();
            nextConsumer.execute(nebulaEventDto, this);
        }
    }

}
