package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.EventConsumerChain;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import com.torvevio.nebula.event.sdk.service.NebulaEventServer;
import com.google.common.collect.Lists;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 事件服务端：由/v1/event/server接收远程事件后，在本应用内调用该事件接口的实现类
 */
@Component
public class NebulaEventServerImpl implements NebulaEventServer {

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * EventController passes the event interface's class name and the method name. The call runs
     * through the same LocalEventConsumer a provider in this program gets, with nothing after it
     * in the chain; its response, if any, goes back to the caller. The first call of a
     * transactional event always answers, with the transaction id the consumer registered; the
     * commit or rollback comes as a TransactionEventDto that carries it.
     */
    @Override
    public EventResponse execute(String eventName, String methodName, NebulaEventDto eventDto, boolean isTransaction) {
        Validate.notBlank(eventName, "事件接口的全类名不能为空！");
        Validate.notBlank(methodName, "事件方法名不能为空！");
        EventProvider eventProvider = new EventProvider();
        eventProvider.setDataId(eventName);
        eventProvider.setMethodName(methodName);
        LocalEventConsumer consumer = applicationContext.getBean(LocalEventConsumer.class, eventProvider);
        consumer.isTransaction(isTransaction);
        EventConsumerChain chain = applicationContext.getBean(EventConsumerChainImpl.class, Lists.newLinkedList());
        consumer.execute(eventDto, chain);
        return consumer.getEventResponse();
    }
}
