/*
 * Runs a list of consumers one at a time. Each consumer receives this chain and continues it by
 * calling execute again. A consumer that does not call back ends the run there. An exception
 * thrown by a consumer propagates out through every enclosing execute.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventConsumer;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventConsumerChain;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Prototype scope gives each publish a fresh instance, because the iteration state below belongs
 * to one run.
 */
@Component
@Scope("prototype")
@Lazy
public class NebulaNetEventConsumerChainImpl implements NebulaNetEventConsumerChain {


    private final List<NebulaNetEventConsumer> consumers;

    @Nullable
    private Iterator<NebulaNetEventConsumer> iterator;


    public NebulaNetEventConsumerChainImpl(List<NebulaNetEventConsumer> consumers) {
        // A null or empty list becomes an empty list, so execute then does nothing.
        if (CollectionUtils.isEmpty(consumers)) {
            this.consumers = Lists.newLinkedList();
        } else {
            this.consumers = consumers;
        }
    }

    @Override
    public void execute(NebulaEventDto nebulaEventDto) {
        // The iterator is created only on the first call. Later calls made by consumers resume at
        // the next element, so an instance can run its list only once.
        if (iterator == null) {
            this.iterator = this.consumers.iterator();
        }
        if (iterator.hasNext()) {
            NebulaNetEventConsumer nextConsumer = iterator.next();
            nextConsumer.execute(nebulaEventDto, this);
        }
    }
}
