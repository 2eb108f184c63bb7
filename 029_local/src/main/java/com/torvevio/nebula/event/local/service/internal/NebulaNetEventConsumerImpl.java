/*
 * Forwards one event over HTTP to a single remote provider and then passes it on to the rest of
 * the consumer chain. execute builds the target URL from the EventProvider given at construction.
 * It wraps the event into an EventDto that carries the event's class and its JSON form, and sends
 * it with the injected RestTemplate using the provider's request method. A non-2xx status, or a
 * body whose ResponseModel reports failure, throws RuntimeException, so the chain continues only
 * after the remote side accepts the event.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.event.local.service.assist.EventConsumerAssist;
import com.torvevio.nebula.event.sdk.dto.EventDto;
import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventConsumer;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventConsumerChain;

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
 * Prototype scope gives each requested instance its own EventProvider, so one consumer object
 * always targets one remote endpoint.
 */
@Component
@Scope("prototype")
@Lazy
public class NebulaNetEventConsumerImpl implements NebulaNetEventConsumer {

  private static final Logger log = LoggerFactory.getLogger(NebulaNetEventConsumerImpl.class);

  private final EventProvider eventProvider;

  public NebulaNetEventConsumerImpl(EventProvider eventProvider) {
    this.eventProvider = eventProvider;
  }

  @Qualifier("nebulaEventRestTemplate")
  @Autowired
  private RestTemplate restTemplate;

  @Override
  public void execute(NebulaEventDto nebulaEventDto, NebulaNetEventConsumerChain nebulaNetEventConsumerChain) {
    String uri = getUrl();
    //参数赋值
    EventDto eventDto = assignEventDto(nebulaEventDto);

    //请求头封装
    HttpHeaders header = EventConsumerAssist.getHttpHeaders();
    log.info(StringUtils.join("nebula:event:广播:请求地址：", uri, "参数：", eventDto));
    //远程调用
    ResponseEntity<String> responseEntity =
        restTemplate.exchange(uri, HttpMethod.resolve(this.eventProvider.getRequestMethod()),
            new HttpEntity<>(eventDto, header), String.class);
    // Checking the status first means a non-2xx reply fails with its reason phrase and its body is
    // never parsed.
    boolean xxSuccessful = responseEntity.getStatusCode().is2xxSuccessful();
    if (!xxSuccessful) {
      throw new RuntimeException("" + responseEntity.getStatusCode().getReasonPhrase());
    }

    String body = responseEntity.getBody();
    log.info(StringUtils.join("nebula:event:广播:返回信息：", body));

    // A 2xx reply can still report failure in its body; in that case errorMsg and message are
    // joined with a space into the exception text.
    ResponseModel responseModel = JsonUtils.json2Obj(body, ResponseModel.class);
    if (!responseModel.getSuccess()) {
      throw new RuntimeException(StringUtils.join(responseModel.getErrorMsg(), " ", responseModel.getMessage()));
    }

    // This line is reached only when both checks pass, so a failing provider stops the event from
    // reaching later consumers.
    nebulaNetEventConsumerChain.execute(nebulaEventDto);
  }

  private EventDto assignEventDto(NebulaEventDto nebulaEventDto) {
    EventDto eventDto = new EventDto();
    eventDto.setName(eventProvider.getDataId());
    eventDto.setMethodName(eventProvider.getMethodName());
    // The runtime class of the event is recorded next to its JSON so the receiver knows which type
    // to rebuild from jsonData.
    eventDto.setDtoClass(nebulaEventDto.getClass());
    eventDto.setJsonData(JsonUtils.obj2JsonString(nebulaEventDto));
    return eventDto;
  }

  private String getUrl() {
    String tailUrl =
        StringUtils.join(eventProvider.getServiceName(), "/", eventProvider.getContextPath(), "/",
            eventProvider.getClassUrl(), "/", eventProvider.getMethodUrl());
    // Example: serviceName "svc", contextPath "/app", classUrl "/v1/event/server", methodUrl ""
    // join to "svc//app//v1/event/server/", which collapses to "svc/app/v1/event/server/". The
    // protocol is added only afterwards, so its "://" is not collapsed.
    tailUrl = tailUrl.replaceAll("/{2,}", "/");
    return StringUtils.join(eventProvider.getProtocol(), "://", tailUrl);
  }

}
