/*
 * Intercepts each outgoing REST call to build a LogInfo record, log the request and response, and
 * persist the record through LogPersistenceServiceImpl. intercept builds the record from the URI
 * and any ToUrlInterfaceDto context and parks it in a thread-local. It then runs tranceRequest,
 * the real execution, tranceResponse and saveLogInfoEs in that order, and each helper reads the
 * record from the thread-local rather than taking it as an argument. The record is saved only when
 * execution returns a response, and the thread-local is cleared whether or not the call fails.
 */
package com.torvevio.nebula.monitor.rest.service.Impl;

import com.torvevio.nebula.common.util.SpringBeanUtils;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.LogInfo;
import com.torvevio.nebula.monitor.local.elasticsearch.service.Impl.LogPersistenceServiceImpl;
import com.torvevio.nebula.monitor.rest.utils.ClientHttpRequestInterceptorForLogUtils;
import com.torvevio.nebula.monitor.rest.utils.HttpRequestUtils;
import com.torvevio.nebula.monitor.sdk.model.ToUrlInterfaceDto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StreamUtils;

/**
 * rest请求拦截器，记录请求日志
 */
public class ClientHttpRequestInterceptorForLog implements ClientHttpRequestInterceptor {
    private static final Logger log = LoggerFactory.getLogger(ClientHttpRequestInterceptorForLog.class);

    /**
     * 请求日志信息的线程变量
     */
    private static final ThreadLocal<LogInfo> LOG_INFO_LOCAL = new ThreadLocal<>();


    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {

        LogInfo logInfo = getNewLogInfo(request);
        // Set before the try so the finally's remove always pairs with it; if getNewLogInfo
        // throws, nothing has been stored yet.
        LOG_INFO_LOCAL.set(logInfo);
        ClientHttpResponse clientHttpResponse = null;
        try {
            // The thread keeps this name after the call returns, since nothing restores the
            // previous one.
            Thread.currentThread().setName("外部REST发送 -thread -" + Thread.currentThread().getId());
            tranceRequest(request, body);
            logInfo.setRequestTime(System.currentTimeMillis());
            try {
                clientHttpResponse = execution.execute(request, body);
            } finally {
                // Response time is stamped even when execute throws, but the exception then skips
                // the duration, response logging and saving below.
                logInfo.setResponseTime(System.currentTimeMillis());
            }
            // Example: a request stamped at 1000 ms and a response at 1250 ms give an execute time
            // of 250 ms.
            long executeTime = logInfo.getResponseTime() - logInfo.getRequestTime();
            logInfo.setExecuteTime(executeTime);
            tranceResponse(clientHttpResponse);
            //持久化数据到 ES中
            saveLogInfoEs();
            return clientHttpResponse;
        } finally {
            LOG_INFO_LOCAL.remove();
        }
    }

    private void saveLogInfoEs() {
        LogInfo logInfo = LOG_INFO_LOCAL.get();

        // Without a Spring context the record only goes to the error log and is dropped; otherwise
        // the persistence bean is looked up by class on every call.
        ApplicationContext applicationContext = SpringBeanUtils.getApplicationContext();
        if (applicationContext == null) {
            log.error("系统没有加载spring , 忽略本次数据保存 : {}", logInfo);
            return;
        }
        LogPersistenceServiceImpl logPersistenceService = applicationContext.getBean(LogPersistenceServiceImpl.class);
        logPersistenceService.saveLogInfo(logInfo);
    }

    /**
     * 打印 返回response数据
     *
     * @param clientHttpResponse
     * @throws IOException
     */
    private void tranceResponse(ClientHttpResponse clientHttpResponse) throws IOException {
        LogInfo logInfo = LOG_INFO_LOCAL.get();

        //接口过滤
        int statusCode = clientHttpResponse.getRawStatusCode();
        logInfo.setResponseStatusCode(statusCode);

        // Any status other than exactly 200, other 2xx codes included, stops here after recording
        // the code, so status text, headers, cookies and body stay unset in the saved record.
        if (statusCode != 200) {
            log.error("HTTP 状态码错误: 应当是 200 实际却是 {}", statusCode);
            return;
        }
        logInfo.setResponseStatusText(clientHttpResponse.getStatusText());
        InputStream inputStream = clientHttpResponse.getBody();
        log.info("============================ response begin ============================");
        log.info("status code   : {}", logInfo.getResponseStatusCode());
        log.info("status text   : {}", logInfo.getResponseStatusText());
        // 复制一份响应头，避免移除调用方可见的 Set-Cookie
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.putAll(clientHttpResponse.getHeaders());
        // Set-Cookie values move from the copy into their own field; remove returns null when the
        // response had none.
        List<String> cookies = httpHeaders.remove("Set-Cookie");
        logInfo.setResponseHeaders(httpHeaders);
        logInfo.setResponseCookies(cookies);
        log.info("Headers      : {}", logInfo.getResponseHeaders());
        log.info("Cookie       : {}", logInfo.getResponseCookies());


        // The body stream is read to its end and decoded as UTF-8. A read failure is logged and
        // swallowed, so the response is still returned with the body field left unset.
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            StreamUtils.copy(inputStream, outputStream);
            byte[] bytes = outputStream.toByteArray();
            logInfo.setResponseBody(new String(bytes, "UTF-8"));
            log.info("RESULT:{}", logInfo.getResponseBody());
        } catch (Exception e) {
            log.error("参数转换 复制流异常", e);
        }
        log.info("============================= response end =============================");
    }

    /**
     * 打印请求信息
     *
     * @param request
     * @param body
     */
    private void tranceRequest(HttpRequest request, byte[] body) throws UnsupportedEncodingException {

        URI uri = request.getURI();

        List<String> queryParams = HttpRequestUtils.buildQueryParams(request);
        LogInfo logInfo = LOG_INFO_LOCAL.get();
        log.info("=========================== 接收系统附加信息 ===========================");
        log.info("接收系统        : {}", logInfo.getSysName());
        log.info("接口描述        : {}", logInfo.getSysDesc());
        log.info("=========================== request begin ===========================");
        log.info("uri            : {}", uri);
        log.info("uri.targetScheme     : {}", logInfo.getTargetScheme());
        log.info("uri.targetDomain  : {}", logInfo.getTargetDomain());
        log.info("uri.Path       : {}", logInfo.getTargetPath());
        logInfo.setRequestMethod(request.getMethod().toString());
        // An empty query list joins to an empty string; two entries a and b become "a,b".
        logInfo.setRequestParam(StringUtils.join(queryParams, ","));
        log.info("method   : {}", logInfo.getRequestMethod());
        log.info("queryParams    : {}", logInfo.getRequestParam());
        // 复制一份请求头，避免从实际发送的请求中移除 Cookie
        HttpHeaders headers = new HttpHeaders();
        headers.putAll(request.getHeaders());
        List<String> cookies = headers.remove("Cookie");
        logInfo.setRequestHeaders(headers);
        logInfo.setRequestCookies(cookies);
        // A request with no body yields an empty string here.
        logInfo.setRequestBody(new String(body, "UTF-8"));
        log.info("headers   : {}", logInfo.getRequestHeaders());
        log.info("COOKIE    : {}", logInfo.getRequestCookies());
        log.info("request body  : {}", logInfo.getRequestBody());
        log.info("============================ request end ============================");
    }

    /**
     * 初始化 封装请求参数
     *
     * @return
     */
    private LogInfo getNewLogInfo(HttpRequest request) throws UnknownHostException {
        URI uri = request.getURI();

        LogInfo logInfo = new LogInfo();
        logInfo.setLogId(UUID.randomUUID().toString());
        //租户信息
        logInfo.setTenantCode(TenantUtils.getTenantCode());

        logInfo.setInvokeType(1);

        //外部Rest调用
        ToUrlInterfaceDto toUrlInterfaceDto = ClientHttpRequestInterceptorForLogUtils.getToUrlInterfaceDto();
        // Without interface context the system name and description stay null, and tranceRequest
        // logs them as null. Both sysName and targetSysName take the target system name.
        if (!Objects.isNull(toUrlInterfaceDto)) {
            logInfo.setSysName(toUrlInterfaceDto.getTargetSysName());
            logInfo.setSysDesc(toUrlInterfaceDto.getInterfaceDesc());
            logInfo.setTargetSysName(toUrlInterfaceDto.getTargetSysName());
            logInfo.setSourceSysName(toUrlInterfaceDto.getSourceSysName());
            logInfo.setSourceSysDesc(toUrlInterfaceDto.getSourceSysDesc());
        }
        String host = uri.getHost();
        // A DNS lookup of the URI host; an unresolvable host throws UnknownHostException out of
        // intercept before the request is sent.
        String hostAddress = InetAddress.getByName(host).getHostAddress();
        logInfo.setSourceDomain(hostAddress);
        logInfo.setTargetScheme(uri.getScheme());
        // Authority keeps any explicit port, for example "host:8080", while getPort gives -1 when
        // the URI names no port.
        logInfo.setTargetDomain(uri.getAuthority());
        logInfo.setTargetPath(uri.getPath());
        logInfo.setTargetPort(uri.getPort());
        return logInfo;
    }
}
