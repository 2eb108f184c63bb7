/*
 * Runs consumers one at a time like the default chain, but catches an exception from a consumer,
 * logs it with the DTO as JSON, and moves on to the next consumer instead of failing the publish.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventConsumer;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventConsumerChain;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@Scope("prototype")
@Lazy
public class NebulaNetEventConsumerChainWithNoBreakImpl implements NebulaNetEventConsumerChain {

    private static final Logger log = LoggerFactory.getLogger(NebulaNetEventConsumerChainWithNoBreakImpl.class);

    private final List<NebulaNetEventConsumer> consumers;

    @Nullable
    private Iterator<NebulaNetEventConsumer> iterator;


    public NebulaNetEventConsumerChainWithNoBreakImpl(List<NebulaNetEventConsumer> consumers) {
        if (CollectionUtils.isEmpty(consumers)) {
            this.consumers = Lists.newLinkedList();
        } else {
            this.consumers = consumers;
        }
    }

    @Override
    public void execute(NebulaEventDto nebulaEventDto) {
        if (iterator == null) {
            this.iterator = this.consumers.iterator();
        }
        if (iterator.hasNext()) {
            NebulaNetEventConsumer nextConsumer = iterator.next();
            try {
                nextConsumer.execute(nebulaEventDto, this);
            } catch (Exception e) {
                log.info("事件调用发生错误, 后续事件实现将继续被调用,此次调用参数:{}", JSON.toJSONString(nebulaEventDto));
                log.error("事件调用异常", e);
                // The shared iterator decides what runs next. With consumers A, B and C, if B
                // throws before calling the chain, this call runs C. If B throws after already
                // running C through the chain, nothing more runs.
                this.execute(nebulaEventDto);
            }
        }
    }
}
