/*
 * Forwards an event over HTTP to one remote provider and keeps the reply when it names an
 * EventResponse subclass, so that a second call on the same instance can reach the same server.
 * The first execute goes through the nebulaEventRestTemplate bean, using a URL built from the
 * provider's service name. Once a response with a server IP and port is stored, later calls use
 * eventNoLoadBalancedRest against that address and mark the request as ending a transaction. The
 * isReuse flag and the eventResponse field carry this state between calls, which is why the bean
 * is prototype-scoped and built for each provider. After its own work it hands control to the next
 * consumer in the chain, when a chain is given.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.event.local.service.assist.EventConsumerAssist;
import com.torvevio.nebula.event.sdk.dto.EventDto;
import com.torvevio.nebula.event.sdk.dto.TransactionEventDto;
import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.EventConsumerChain;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import com.torvevio.nebula.event.sdk.service.ResponseEventConsumer;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 直接调用消费者
 */
@Component
@Scope("prototype")
@Lazy
public class DirectEventConsumer implements ResponseEventConsumer {

    private static final Logger log = LoggerFactory.getLogger(DirectEventConsumer.class);

    private final EventProvider eventProvider;

    private EventResponse eventResponse;

    /**
     * Turns true on the first execute, before that request is sent, so even a failed first call
     * leaves the instance in reuse mode.
     */
    private Boolean isReuse = false;

    /**
     * Set through isTransaction(boolean) and copied into every outgoing EventDto.
     */
    private Boolean isTransaction = false;

    @Qualifier("nebulaEventRestTemplate")
    @Autowired
    private RestTemplate restTemplate;

    @Qualifier("eventNoLoadBalancedRest")
    @Autowired
    private RestTemplate eventNoLoadBalancedRest;

    public DirectEventConsumer(EventProvider eventProvider) {
        this.eventProvider = eventProvider;
    }

    @Override
    public void execute(NebulaEventDto nebulaEventDto, EventConsumerChain eventConsumerChain) {
        // A reused instance with no stored response has no server to target, so it only passes the
        // event to the next consumer. This happens, for example, when the first reply carried no
        // subclass name.
        if (isReuse && eventResponse == null) {
            eventConsumerChain.execute(nebulaEventDto);
            return;
        }
        // 请求地址
        String uri = getUrl();
        // 封装请求消息
        EventDto eventDto = assignEventDto(nebulaEventDto);
        // 封装请求头
        HttpHeaders header = EventConsumerAssist.getHttpHeaders();

        ResponseEntity<String> responseEntity;
        if (!isReuse) {
            isReuse = true;
            // This is the first call. The DTO was built while isReuse was still false, so its
            // end-of-transaction flag is false.
            responseEntity = restTemplate.exchange(uri, HttpMethod.resolve(eventProvider.getRequestMethod()),
                    new HttpEntity<EventDto>(eventDto, header), String.class);
        } else {
            // Later calls go to the server IP and port recorded from the first reply (see getUrl).
            responseEntity = eventNoLoadBalancedRest.exchange(uri, HttpMethod.resolve(eventProvider.getRequestMethod()),
                    new HttpEntity<EventDto>(eventDto, header), String.class);
        }
        // 是否请求成功
        boolean xxSuccessful = responseEntity.getStatusCode().is2xxSuccessful();
        if (!xxSuccessful) {
            throw new RuntimeException("" + responseEntity.getStatusCode().getReasonPhrase());
        }
        // 返回的消息 转换成对象获取错误信息
        String body = responseEntity.getBody();
        log.info(StringUtils.join("nebula:event:direct:返回信息：", body));

        // The body is read as a ResponseModel, and a false success flag raises its error message.
        ResponseModel responseModel = JsonUtils.json2Obj(body, ResponseModel.class);
        // 是否执行成功
        Boolean success = responseModel.getSuccess();
        if (!success) {
            throw new RuntimeException(responseModel.getErrorMsg());
        }

        // The second request of a transaction only confirms the round: its data is not parsed, so
        // the response stored by the first call stays in place.
        Object data = responseModel.getData();
        // 如果是事务提交数据
        if (eventDto.getIsTransaction() && eventDto.getIsEndTransaction()) {
            // 处理下一个
            if (eventConsumerChain != null) {
                eventConsumerChain.execute(nebulaEventDto);
            }
            return;
        }

        JSONObject jsonObject = JsonUtils.toJSONObject(data);
        // Data that cannot be turned into a JSON object is treated as a listener-side error,
        // reported with the body, the event name and the method name.
        if (jsonObject == null) {
            throw new RuntimeException(StringUtils.join("事件监听端可能报错了！", "nebula:event:direct:返回信息：", body, " >>事件：",
                    eventDto.getName(), eventDto.getMethodName()));
        }
        String subClassName = jsonObject.getString("subClassName");
        // A blank or literal "null" subclass name means the listener returned no response, so
        // eventResponse stays null and the chain continues.
        if (StringUtils.isBlank(subClassName) || "null".equals(subClassName)) {
            // 处理下一个
            if (eventConsumerChain != null) {
                eventConsumerChain.execute(nebulaEventDto);
            }
            return;
        }
        try {
            // Loads the class without initializing it. The class must pass the EventResponse
            // check, and the converted object must pass the type check, before it is stored.
            Class<?> subClass = Class.forName(subClassName, false, DirectEventConsumer.class.getClassLoader());
            if (!EventResponse.class.isAssignableFrom(subClass)) {
                throw new RuntimeException("事件引擎返回值不是EventResponse的子类");
            }
            Object convert = JsonUtils.convert(data, subClass);
            if (!(convert instanceof EventResponse)) {
                throw new RuntimeException("事件引擎返回值不是EventResponse的子类");
            }
            eventResponse = (EventResponse) convert;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("事件引擎EventResponse的子类解析异常", e);
        }
        // 处理下一个
        if (eventConsumerChain != null) {
            eventConsumerChain.execute(nebulaEventDto);
        }
    }

    /**
     * On a reused call, a TransactionEventDto gets the transaction id from the stored response, so
     * the listener can match the commit or rollback to the first call. isEndTransaction mirrors
     * isReuse: false on the first request and true afterwards.
     */
    private EventDto assignEventDto(NebulaEventDto nebulaEventDto) {
        if (isReuse() && nebulaEventDto instanceof TransactionEventDto) {
            TransactionEventDto transactionEventDto = (TransactionEventDto) nebulaEventDto;
            transactionEventDto.setTransactionId(eventResponse.getTransactionId());
        }
        EventDto eventDto = new EventDto();
        eventDto.setName(eventProvider.getDataId());
        eventDto.setMethodName(eventProvider.getMethodName());
        eventDto.setDtoClass(nebulaEventDto.getClass());
        eventDto.setIsTransaction(isTransaction);
        eventDto.setIsEndTransaction(isReuse());
        eventDto.setJsonData(JsonUtils.obj2JsonString(nebulaEventDto));
        return eventDto;
    }


    private String getUrl() {
        String tailUrl = StringUtils.join(eventProvider.getServiceName(), "/",
                eventProvider.getContextPath(), "/", eventProvider.getClassUrl(), "/", eventProvider.getMethodUrl());
        if (isReuse()) {
            String serverIP = eventResponse.getServerIP();
            int serverPort = eventResponse.getServerPort();
            tailUrl = StringUtils.join(serverIP, ":", serverPort, "/",
                    eventProvider.getContextPath(), "/", eventProvider.getClassUrl(), "/", eventProvider.getMethodUrl());
        }
        tailUrl = tailUrl.replaceAll("/{2,}", "/");
        return StringUtils.join(eventProvider.getProtocol(), "://", tailUrl);
    }

    /**
     * 是否复用连接
     */
    private boolean isReuse() {
        return isReuse;
    }

    @Override
    public EventResponse getEventResponse() {
        // Null until a reply names a valid EventResponse subclass.
        return this.eventResponse;
    }

    public void isTransaction(boolean isTransaction) {
        this.isTransaction = isTransaction;
    }
}
