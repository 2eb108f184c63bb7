/*
 * Prototype-scoped, lazily created consumer that sends one event to a remote provider over HTTP
 * and keeps the typed reply. execute builds the URL from the EventProvider's parts and wraps the
 * event as JSON in an EventDto. It then sends it with the provider's HTTP method and checks both
 * the HTTP status and ResponseModel's success flag. Finally it converts the data into the
 * EventResponse subclass named by subClassName and passes the event on down the chain. The reply
 * is instance state read through getEventResponse, and prototype scope gives each consumer its own
 * copy.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.event.local.service.assist.EventConsumerAssist;
import com.torvevio.nebula.event.sdk.dto.EventDto;
import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventConsumerChain;
import com.torvevio.nebula.event.sdk.service.NebulaResponseEventConsumer;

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
 * 网络版直接调用消费者：调用一个事件提供者，并保留其返回的EventResponse
 */
@Component
@Scope("prototype")
@Lazy
public class DirectNebulaNetEventConsumer implements NebulaResponseEventConsumer {

    private static final Logger log = LoggerFactory.getLogger(DirectNebulaNetEventConsumer.class);

    private final EventProvider eventProvider;

    /**
     * Stays null unless execute receives a usable subClassName.
     */
    private EventResponse eventResponse;

    /**
     * Injected by field after the constructor has run, so the constructor cannot use it.
     */
    @Qualifier("nebulaEventRestTemplate")
    @Autowired
    private RestTemplate restTemplate;

    public DirectNebulaNetEventConsumer(EventProvider eventProvider) {
        this.eventProvider = eventProvider;
    }

    @Override
    public void execute(NebulaEventDto nebulaEventDto, NebulaNetEventConsumerChain chain) {
        String uri = getUrl();
        EventDto eventDto = new EventDto();
        eventDto.setName(eventProvider.getDataId());
        eventDto.setMethodName(eventProvider.getMethodName());
        // Records the event's runtime class alongside its JSON form.
        eventDto.setDtoClass(nebulaEventDto.getClass());
        eventDto.setJsonData(JsonUtils.obj2JsonString(nebulaEventDto));
        HttpHeaders header = EventConsumerAssist.getHttpHeaders();

        ResponseEntity<String> responseEntity = restTemplate.exchange(uri, HttpMethod.resolve(eventProvider.getRequestMethod()),
                new HttpEntity<>(eventDto, header), String.class);
        // Any status outside 2xx ends the call with a RuntimeException carrying the reason phrase,
        // and the chain is not invoked.
        if (!responseEntity.getStatusCode().is2xxSuccessful()) {
            throw new RuntimeException("" + responseEntity.getStatusCode().getReasonPhrase());
        }
        String body = responseEntity.getBody();
        log.info(StringUtils.join("nebula:event:direct:返回信息：", body));
        ResponseModel responseModel = JsonUtils.json2Obj(body, ResponseModel.class);
        // A failure reported in the body raises the provider's error message, and again the chain
        // does not continue.
        if (!responseModel.getSuccess()) {
            throw new RuntimeException(responseModel.getErrorMsg());
        }
        JSONObject jsonObject = JsonUtils.toJSONObject(responseModel.getData());
        // If subClassName is missing, blank or the literal text "null", conversion is skipped and
        // eventResponse keeps its previous value.
        String subClassName = jsonObject == null ? null : jsonObject.getString("subClassName");
        if (StringUtils.isNotBlank(subClassName) && !"null".equals(subClassName)) {
            try {
                // Loads the class without running static initializers, using this class's own
                // loader.
                Class<?> subClass = Class.forName(subClassName, false, DirectNebulaNetEventConsumer.class.getClassLoader());
                // The type is checked before conversion, so data naming an unrelated class is
                // rejected instead of being converted.
                if (!EventResponse.class.isAssignableFrom(subClass)) {
                    throw new RuntimeException("事件引擎返回值不是EventResponse的子类");
                }
                eventResponse = (EventResponse) JsonUtils.convert(responseModel.getData(), subClass);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("事件引擎EventResponse的子类解析异常", e);
            }
        }
        // The chain continues only after a successful call; a null chain ends processing here.
        if (chain != null) {
            chain.execute(nebulaEventDto);
        }
    }

    private String getUrl() {
        String tailUrl = StringUtils.join(eventProvider.getServiceName(), "/",
                eventProvider.getContextPath(), "/", eventProvider.getClassUrl(), "/", eventProvider.getMethodUrl());
        tailUrl = tailUrl.replaceAll("/{2,}", "/");
        return StringUtils.join(eventProvider.getProtocol(), "://", tailUrl);
    }

    @Override
    public EventResponse getEventResponse() {
        // Null until a successful execute has converted a response.
        return eventResponse;
    }
}
