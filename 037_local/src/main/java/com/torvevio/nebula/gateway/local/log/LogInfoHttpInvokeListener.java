/*
 * Records the request and response of proxied calls whose source host is mapped with invoke type
 * 1. onProxyRequest looks up the mapping by request host, builds a LogInfo from the request's
 * cookies, query parameters, headers and body, stores it on the exchange under HTTP_INVOKE_LOG and
 * submits a persistence task. onProxyResponse reads that attribute back, checks the mapping again,
 * adds response fields to the same object and submits a second task. The request step must run
 * before the response step on one exchange, because a response with no stored attribute is
 * ignored. The build helpers turn name/value pairs into "name=value;" lines.
 */
package com.torvevio.nebula.gateway.local.log;

import com.torvevio.nebula.gateway.local.entity.InterfaceMonitorMapping;
import com.torvevio.nebula.gateway.local.service.InterfaceMonitorMappingCacheService;
import com.torvevio.nebula.gateway.sdk.event.HttpProxyListener;
import com.google.common.collect.Lists;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpCookie;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseCookie;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.web.server.ServerWebExchange;

/**
 * HTTP调用的拦截器监听器，对配置了监控（调用类型为1）的源域名，记录其请求以及响应的数据内容，并将这些数据作为明细日志交由Elastic Search持久化
 *
 */
@Component
public class LogInfoHttpInvokeListener implements HttpProxyListener {

	/**
	 * Mapping lookup keyed by source domain, consulted on both the request and the response path.
	 */
	@Autowired
	private InterfaceMonitorMappingCacheService interfaceMonitorMappingCacheService;

	/**
	 * Exchange attribute key that carries the LogInfo from onProxyRequest to onProxyResponse; the
	 * response side reads the same literal string.
	 */
	private static final String ATTRIBUTE_NAME = "HTTP_INVOKE_LOG";

	/**
	 * Persistence tasks run on this named executor, so saving does not happen on the proxy's
	 * calling thread.
	 */
	@Autowired
	@Qualifier("gateway_log_PersistenceThreadExecutor")
	private ThreadPoolExecutor persistenceThreadExecutor;

	/**
	 * Used to obtain a fresh LogPersistenceTask for every submission.
	 */
	@Autowired
	private ApplicationContext applicationContext;

	@Override
	public void onProxyRequest(ServerWebExchange exchange, byte[] requestBodyContent) {
		ServerHttpRequest serverHttpRequest = exchange.getRequest();
		URI uri = serverHttpRequest.getURI();
		// Only the host part is used, without port or path, so every port and path on one host
		// shares a single mapping.
		String hostName = uri.getHost();

		InterfaceMonitorMapping interfaceMonitorMapping = interfaceMonitorMappingCacheService.findBySourceDomain(hostName);
		// With no mapping or an invoke type other than 1, nothing is recorded and no attribute is
		// set, so the matching response is skipped as well.
		if (interfaceMonitorMapping == null || interfaceMonitorMapping.getInvokeType().intValue() != 1) {
			return;
		}

		// The exchange's log id becomes the record id, which the persistence task uses for its
		// exists check and save.
		String logId = exchange.getAttributes().get(ServerWebExchange.LOG_ID_ATTRIBUTE).toString();
		List<String> cookiesValues = buildCookies(serverHttpRequest);
		List<String> queryParamValues = buildQueryParams(serverHttpRequest);
		List<String> headerParamValues = buildHeaderParams(serverHttpRequest.getHeaders());

		LogInfo logInfo = new LogInfo();
		logInfo.setLogId(logId);
		logInfo.setTenantCode(interfaceMonitorMapping.getTenantCode());
		logInfo.setMonitorName(interfaceMonitorMapping.getMonitorName());
		logInfo.setSourceDomain(hostName);
		logInfo.setRequestTime(new Date());
		// Each helper entry already ends with ";" and a line separator, so joining with "" gives
		// one pair per line; an empty list gives "".
		logInfo.setRequestCookies(StringUtils.join(cookiesValues, ""));
		logInfo.setRequestParam(StringUtils.join(queryParamValues, ""));
		logInfo.setRequestHeaders(StringUtils.join(headerParamValues, ""));
		// Bodies are decoded as UTF-8; a null or zero-length body is stored as "" rather than
		// null.
		if (requestBodyContent != null && requestBodyContent.length > 0) {
			logInfo.setRequestBody(StringUtils.toEncodedString(requestBodyContent,
					Charset.forName("utf-8")));
		} else {
			logInfo.setRequestBody("");
		}
		logInfo.setInvokeType(interfaceMonitorMapping.getInvokeType());
		logInfo.setTargetAgreement(interfaceMonitorMapping.getTargetAgreement());
		logInfo.setTargetDomain(interfaceMonitorMapping.getTargetDomain());
		logInfo.setTargetPort(interfaceMonitorMapping.getTargetPort());

		// Without this attribute onProxyResponse returns at once, and the response part of the
		// record is never written.
		exchange.getAttributes().put(ATTRIBUTE_NAME, logInfo);

		//提交日志持久化任务
		LogPersistenceTask logPersistenceTask = applicationContext.getBean(LogPersistenceTask.class, new Object[]{ logInfo });
		persistenceThreadExecutor.submit(logPersistenceTask);
	}

	/**
	 * Example: header Accept with values a and b yields "Accept=a;" and "Accept=b;", each followed
	 * by the platform line separator, in map iteration order.
	 */
	private List<String> buildHeaderParams(HttpHeaders httpHeaders) {
		List<String> headerParamValues = Lists.newArrayList();

		for (Map.Entry<String, List<String>> httpHeaderItem : httpHeaders.entrySet()) {
			String headerName = httpHeaderItem.getKey();
			List<String> headerValues = httpHeaderItem.getValue();

			// A header with an empty value list adds no entry, not "name=;".
			if (CollectionUtils.isEmpty(headerValues)) {
				continue;
			}

			for (String headerValue : headerValues) {
				headerParamValues.add(
						StringUtils.join(new String[]{headerName, "=", headerValue, ";", System.lineSeparator()}));
			}
		}
		return headerParamValues;
	}

	private List<String> buildQueryParams(ServerHttpRequest serverHttpRequest) {
		List<String> queryParamValues = Lists.newArrayList();

		MultiValueMap<String, String> queryParamMapping = serverHttpRequest.getQueryParams();
		// An empty query map returns an empty list, which the caller joins to "".
		if (!CollectionUtils.isEmpty(queryParamMapping)) {
			for (Map.Entry<String, List<String>> queryParamItem : queryParamMapping.entrySet()) {
				String paramName = queryParamItem.getKey();
				List<String> paramValues = queryParamItem.getValue();

				if (CollectionUtils.isEmpty(paramValues)) {
					continue;
				}

				for (String paramValue : paramValues) {
					queryParamValues.add(
							StringUtils.join(new String[]{paramName, "=", paramValue, ";", System.lineSeparator()}));
				}
			}
		}
		return queryParamValues;
	}

	private List<String> buildCookies(ServerHttpRequest serverHttpRequest) {
		List<String> cookiesValues = Lists.newArrayList();
		// The map key is not used; each entry's name comes from the cookie object itself.
		MultiValueMap<String, HttpCookie> httpCookieMap = serverHttpRequest.getCookies();
		if (!CollectionUtils.isEmpty(httpCookieMap)) {
			for (Map.Entry<String, List<HttpCookie>> httpCookieItem : httpCookieMap.entrySet()) {
				List<HttpCookie> cookies = httpCookieItem.getValue();

				if (CollectionUtils.isEmpty(cookies)) {
					continue;
				}

				for (HttpCookie httpCookie : cookies) {
					cookiesValues.add(
							StringUtils.join(new String[]{httpCookie.getName(), "=", httpCookie.getValue(), ";", System.lineSeparator()}));
				}
			}
		}
		return cookiesValues;
	}

	@Override
	public void onProxyResponse(ServerWebExchange exchange, byte[] responseBodyContent) {
		// Same key as ATTRIBUTE_NAME; it is present only when onProxyRequest passed its mapping
		// check for this exchange.
		Object logInfoObject = exchange.getAttributes().get("HTTP_INVOKE_LOG");
		if (logInfoObject == null) {
			return;
		}
		LogInfo logInfo = (LogInfo) logInfoObject;

		String hostName = logInfo.getSourceDomain();

		// The mapping is read again, so if it was removed or its type changed since the request,
		// only the request-time record stays stored.
		InterfaceMonitorMapping interfaceMonitorMapping = interfaceMonitorMappingCacheService.findBySourceDomain(hostName);
		if (interfaceMonitorMapping == null || interfaceMonitorMapping.getInvokeType().intValue() != 1) {
			return;
		}

		ServerHttpResponse response = exchange.getResponse();
		List<String> cookiesValues = buildCookies(response);
		List<String> headerParamValues = buildHeaderParams(response.getHeaders());
		// The raw status can be null, as the check shows; getStatusCode().value() is then used
		// instead.
		Integer responseCode = response.getRawStatusCode();
		if (responseCode == null) {
			responseCode = response.getStatusCode().value();
		}

		// Setting responseTime is what makes LogPersistenceTask save without its exists check,
		// overwriting the request-only record.
		logInfo.setResponseTime(new Date());
		logInfo.setResponseCode(responseCode);
		if (responseBodyContent != null && responseBodyContent.length > 0) {
			logInfo.setResponseBody(StringUtils.toEncodedString(responseBodyContent, Charset.forName("utf-8")));
		} else {
			logInfo.setResponseBody("");
		}
		logInfo.setResponseCookies(StringUtils.join(cookiesValues, ""));
		logInfo.setResponseHeaders(StringUtils.join(headerParamValues, ""));

		//提交日志持久化任务
		LogPersistenceTask logPersistenceTask = applicationContext.getBean(LogPersistenceTask.class, new Object[]{ logInfo });
		// Both tasks hold the same LogInfo instance, so a request task that has not run yet sees
		// responseTime set and also saves the full record.
		persistenceThreadExecutor.submit(logPersistenceTask);
	}

	/**
	 * Overload for response cookies; the loop variable is typed as HttpCookie because
	 * ResponseCookie extends it.
	 */
	private List<String> buildCookies(ServerHttpResponse response) {
		List<String> cookiesValues = Lists.newArrayList();
		MultiValueMap<String, ResponseCookie> httpCookieMap = response.getCookies();
		if (!CollectionUtils.isEmpty(httpCookieMap)) {
			for (Map.Entry<String, List<ResponseCookie>> responseCookieItem : httpCookieMap.entrySet()) {
				List<ResponseCookie> cookies = responseCookieItem.getValue();

				if (CollectionUtils.isEmpty(cookies)) {
					continue;
				}

				for (HttpCookie httpCookie : cookies) {
					cookiesValues.add(
							StringUtils.join(new String[]{httpCookie.getName(), "=", httpCookie.getValue(), ";", System.lineSeparator()}));
				}
			}
		}
		return cookiesValues;
	}
}
