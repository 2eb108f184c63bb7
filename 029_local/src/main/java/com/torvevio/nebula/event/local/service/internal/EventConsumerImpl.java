/*
 * Sends a local event to the remote endpoint that one EventProvider describes, then lets the
 * consumer chain go on. execute builds the target URL from the provider's parts and wraps the
 * event DTO as JSON in an EventDto. It sends this with the provider's HTTP method and the headers
 * from EventConsumerAssist. A non-2xx status, or a ResponseModel whose success flag is false, ends
 * the call with a RuntimeException, so the chain continues only after the remote side reports
 * success.
 */
package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.event.local.service.assist.EventConsumerAssist;
import com.torvevio.nebula.event.sdk.dto.EventDto;
import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.service.EventConsumer;
import com.torvevio.nebula.event.sdk.service.EventConsumerChain;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;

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
 * Prototype scope with a constructor argument: each instance holds one provider in a final field
 * for its whole lifetime.
 */
@Scope("prototype")
@Component
@Lazy
public class EventConsumerImpl implements EventConsumer {

	private static final Logger log = LoggerFactory.getLogger(EventConsumerImpl.class);

	private final EventProvider eventProvider;

	@Qualifier("nebulaEventRestTemplate")
	@Autowired
	private RestTemplate restTemplate;

	public EventConsumerImpl(EventProvider eventProvider) {
		this.eventProvider = eventProvider;
	}

	@Override
	public void execute(NebulaEventDto nebulaEventDto, EventConsumerChain eventConsumerChain) {
		String uri = getUrl();
		EventDto eventDto = assignEventDto(nebulaEventDto);

		HttpHeaders header = EventConsumerAssist.getHttpHeaders();
		log.info(StringUtils.join("nebula:event:广播:请求地址：", uri,"参数：", eventDto));
		// The body is read as a plain String so it can be logged before it is parsed into a
		// ResponseModel.
		ResponseEntity<String> responseEntity = restTemplate.exchange(uri, HttpMethod.resolve(
				eventProvider.getRequestMethod()), new HttpEntity(eventDto,header), String.class);
		boolean xxSuccessful = responseEntity.getStatusCode().is2xxSuccessful();
		if (!xxSuccessful) {
			throw new RuntimeException("" + responseEntity.getStatusCode().getReasonPhrase());
		}
		String body = responseEntity.getBody();
		log.info(StringUtils.join("nebula:event:广播:返回信息：", body));
		ResponseModel responseModel = JsonUtils.json2Obj(body, ResponseModel.class);
		Boolean success = responseModel.getSuccess();
		if (!success) {
			throw new RuntimeException(StringUtils.join(responseModel.getErrorMsg(), " ", responseModel.getMessage()));
		}
		eventConsumerChain.execute(nebulaEventDto);
	}

	private EventDto assignEventDto(NebulaEventDto nebulaEventDto) {
		EventDto eventDto = new EventDto();
		eventDto.setName(eventProvider.getDataId());
		eventDto.setMethodName(eventProvider.getMethodName());
		eventDto.setDtoClass(nebulaEventDto.getClass());
		// The payload travels as the DTO's runtime class plus its JSON form, while the data id and
		// method name come from the provider.
		eventDto.setJsonData(JsonUtils.obj2JsonString(nebulaEventDto));
		return eventDto;
	}

	private String getUrl() {
		String tailUrl = StringUtils.join(eventProvider.getServiceName(), "/", eventProvider.getContextPath(), "/",
				eventProvider.getClassUrl(), "/", eventProvider.getMethodUrl());
		// collapse the double slashes produced by empty or slash-prefixed path parts
		tailUrl = tailUrl.replaceAll("/{2,}", "/");

		return StringUtils.join(eventProvider.getProtocol(), "://", tailUrl);
	}
}
