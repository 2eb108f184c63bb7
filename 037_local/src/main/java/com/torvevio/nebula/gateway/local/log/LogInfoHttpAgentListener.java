/*
 * Collects monitoring logs for requests the gateway proxies, but only for source hosts whose
 * monitor mapping has invoke type 2. onProxyRequest builds a LogInfo from the request, stores it
 * as an exchange attribute and submits it to be saved. onProxyResponse later fills in the response
 * fields on that same object and submits it again. Each save runs on the named thread pool through
 * a LogPersistenceTask bean, which is obtained from the context for each call with the log as its
 * argument, so the proxy callback only queues work.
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

@Component
public class LogInfoHttpAgentListener implements HttpProxyListener {

    @Autowired
    private InterfaceMonitorMappingCacheService interfaceMonitorMappingCacheService;

    /**
     * Exchange attribute key that links the request-time LogInfo to the response callback.
     * Exchanges without this attribute are skipped in onProxyResponse.
     */
    private static final String ATTRIBUTE_NAME = "HTTP_AGENT_LOG";

    /**
     * Pool that runs the persistence tasks. Both callbacks submit to it and never wait on the
     * returned future.
     */
    @Autowired
    @Qualifier("gateway_log_PersistenceThreadExecutor")
    private ThreadPoolExecutor persistenceThreadExecutor;
    @Autowired
    private ApplicationContext applicationContext;

    @Override
    public void onProxyRequest(final ServerWebExchange exchange, final byte[] requestBodyContent) {
        //获取请求域名
        ServerHttpRequest serverHttpRequest = exchange.getRequest();
        URI uri = serverHttpRequest.getURI();
        // Only the host is used, so every port and path on the same host resolves to one mapping.
        String hostName = uri.getHost();

        //根据收集的日志信息，进行判断
        InterfaceMonitorMapping interfaceMonitorMapping = interfaceMonitorMappingCacheService.findBySourceDomain(hostName);
        //如果没有对应的日志收集器，或者不是Agent调用，则不进行日志生成
        if (interfaceMonitorMapping == null || interfaceMonitorMapping.getInvokeType() != 2) {
            return;
        }
        //获取日志ID
        String logId = exchange.getAttributes().get(ServerWebExchange.LOG_ID_ATTRIBUTE).toString();
        //请求cookies
        List<String> cookiesValues = buildCookies(serverHttpRequest);
        //查询参数
        List<String> queryParamValues = buildQueryParams(serverHttpRequest);
        //请求头
        List<String> headerParamValues = buildHeaderParams(serverHttpRequest.getHeaders());

        //构建日志对象
        LogInfo logInfo = new LogInfo();
        //设置日志ID
        logInfo.setLogId(logId);
        //设置租户code
        logInfo.setTenantCode(interfaceMonitorMapping.getTenantCode());
        //设置监控项的名称
        logInfo.setMonitorName(interfaceMonitorMapping.getMonitorName());
        // Kept on the log so that onProxyResponse can repeat the mapping lookup using the log
        // alone.
        logInfo.setSourceDomain(hostName);
        //设置请求时间
        logInfo.setRequestTime(new Date());
        //设置请求cookies
        logInfo.setRequestCookies(StringUtils.join(cookiesValues, ""));
        //设置请求参数
        logInfo.setRequestParam(StringUtils.join(queryParamValues, ""));
        //设置请求头
        logInfo.setRequestHeaders(StringUtils.join(headerParamValues, ""));
        //设置请求体
        if(requestBodyContent != null && requestBodyContent.length > 0){
            // The bytes are decoded as UTF-8; invalid sequences become replacement characters
            // rather than raising an error.
            logInfo.setRequestBody(StringUtils.toEncodedString(requestBodyContent, Charset.forName("utf-8")));
        }else{
            logInfo.setRequestBody("");
        }
        //调用类型
        logInfo.setInvokeType(interfaceMonitorMapping.getInvokeType());
        // Target protocol, domain and port come from the configured mapping.
        logInfo.setTargetAgreement(interfaceMonitorMapping.getTargetAgreement());
        logInfo.setTargetDomain(interfaceMonitorMapping.getTargetDomain());
        logInfo.setTargetPort(interfaceMonitorMapping.getTargetPort());

        //将这个对象存放在attribute中
        exchange.getAttributes().put(ATTRIBUTE_NAME, logInfo);

        //持久化对象
        LogPersistenceTask logPersistenceTask = applicationContext.getBean(LogPersistenceTask.class, new Object[]{logInfo});
        // This first submission happens before any response exists, so the document saved here
        // holds only the request fields.
        this.persistenceThreadExecutor.submit(logPersistenceTask);
    }

    /**
     * Flattens every header value into its own name=value; entry ending with the line separator.
     * For example, Accept with values a and b gives Accept=a; and Accept=b; on separate lines.
     * Headers with no values are skipped.
     */
    private List<String> buildHeaderParams(HttpHeaders httpHeaders) {
        List<String> headerParamValues = Lists.newArrayList();
        for (Map.Entry<String, List<String>> httpHeaderItem : httpHeaders.entrySet()) {
            String headerName = httpHeaderItem.getKey();
            List<String> headerValues = httpHeaderItem.getValue();
            if (CollectionUtils.isEmpty(headerValues)) {
                continue;
            }
            for (String headerValue : headerValues) {
                headerParamValues.add(StringUtils.join(headerName, "=", headerValue, ";", System.lineSeparator()));
            }
        }
        return headerParamValues;
    }

    /**
     * Uses the same entry format for query parameters. An empty map returns an empty list, which
     * later joins to an empty string.
     */
    private List<String> buildQueryParams(ServerHttpRequest serverHttpRequest) {
        List<String> queryParamValues = Lists.newArrayList();
        MultiValueMap<String, String> queryParamMapping = serverHttpRequest.getQueryParams();
        if(CollectionUtils.isEmpty(queryParamMapping)){
            return queryParamValues;
        }
        for (Map.Entry<String, List<String>> queryParamItem : queryParamMapping.entrySet()) {
            String paramName = queryParamItem.getKey();
            List<String> paramValues = queryParamItem.getValue();
            if (CollectionUtils.isEmpty(paramValues)) {
                continue;
            }
            for (String paramValue : paramValues) {
                queryParamValues.add(StringUtils.join(paramName, "=", paramValue, ";", System.lineSeparator()));
            }
        }
        return queryParamValues;
    }

    /**
     * Iterates cookies by name and emits one name=value; line per cookie, so a name sent twice
     * yields two lines.
     */
    private List<String> buildCookies(ServerHttpRequest serverHttpRequest) {
        List<String> cookiesValues = Lists.newArrayList();
        MultiValueMap<String, HttpCookie> httpCookieMap = serverHttpRequest.getCookies();
        if (CollectionUtils.isEmpty(httpCookieMap)) {
            return cookiesValues;
        }

        for (Map.Entry<String, List<HttpCookie>> httpCookieItem : httpCookieMap.entrySet()) {
            List<HttpCookie> cookies = httpCookieItem.getValue();
            if(CollectionUtils.isEmpty(cookies)){
                continue;
            }
            for(HttpCookie httpCookie: cookies){
                cookiesValues.add(StringUtils.join(httpCookie.getName(), "=", httpCookie.getValue(), ";", System.lineSeparator()));
            }
        }
        return cookiesValues;
    }

    /**
     * Works only on exchanges that onProxyRequest logged; without the stored LogInfo, no response
     * log is written.
     */
    @Override
    public void onProxyResponse(final ServerWebExchange exchange, final byte[] responseBodyContent) {
        //获取attribute
        Object logInfoObject = exchange.getAttributes().get(ATTRIBUTE_NAME);
        if (logInfoObject == null) {
            return;
        }
        //根据收集的日志信息，进行判断
        LogInfo logInfo = (LogInfo) logInfoObject;
        String hostName = logInfo.getSourceDomain();
        // The mapping is looked up again at response time. If the cache no longer holds it, or its
        // type is no longer 2, the response half is not saved.
        InterfaceMonitorMapping interfaceMonitorMapping = interfaceMonitorMappingCacheService.findBySourceDomain(hostName);
        //如果没有对应的日志收集器，或者不是Agent调用，则不进行日志生成
        if (interfaceMonitorMapping == null || interfaceMonitorMapping.getInvokeType() != 2) {
            return;
        }
        //获取返回结果
        ServerHttpResponse response = exchange.getResponse();
        List<String> cookiesValues = buildCookies(response);
        List<String> headerParamValues = buildHeaderParams(response.getHeaders());
        Integer responseCode = response.getRawStatusCode();
        // A null raw code means no status has been set on the response, so getStatusCode is used
        // instead.
        if (responseCode == null) {
            responseCode = response.getStatusCode().value();
        }

        //读取结果信息
        logInfo.setResponseTime(new Date());
        logInfo.setResponseCode(responseCode);
        //设置返回值
        if(responseBodyContent != null && responseBodyContent.length > 0){
            logInfo.setResponseBody(StringUtils.toEncodedString(responseBodyContent, Charset.forName("utf-8")));
        }else{
            logInfo.setResponseBody("");
        }
        // Response cookies and headers use the same name=value; line format as on the request
        // side.
        logInfo.setResponseCookies(StringUtils.join(cookiesValues, ""));
        logInfo.setResponseHeaders(StringUtils.join(headerParamValues, ""));

        //持久化日志
        LogPersistenceTask logPersistenceTask = applicationContext.getBean(LogPersistenceTask.class, new Object[]{logInfo});
        // Submits the same LogInfo instance again, now with the response fields filled in, under
        // the same log id.
        this.persistenceThreadExecutor.submit(logPersistenceTask);
    }

    /**
     * Overload for ResponseCookie, which extends HttpCookie. Only the name and value are recorded;
     * attributes such as Path or Max-Age are dropped.
     */
    private List<String> buildCookies(ServerHttpResponse response) {
        List<String> cookiesValues = Lists.newArrayList();
        MultiValueMap<String, ResponseCookie> httpCookieMap = response.getCookies();
        if (CollectionUtils.isEmpty(httpCookieMap)) {
            return cookiesValues;
        }

        for (Map.Entry<String, List<ResponseCookie>> responseCookieItem : httpCookieMap.entrySet()) {
            List<ResponseCookie> cookies = responseCookieItem.getValue();
            if(CollectionUtils.isEmpty(cookies)){
                continue;
            }
            for(HttpCookie httpCookie: cookies){
                cookiesValues.add(StringUtils.join(httpCookie.getName(), "=", httpCookie.getValue(), ";", System.lineSeparator()));
            }
        }
        return cookiesValues;
    }

}
