/*
 * Records logs for incoming calls from other systems. Only requests carrying a non-blank
 * receiptSysName header are checked, and only those that match an InterfaceInvokeMonitor entry are
 * logged. For a matching request, doFilter builds a LogInfo and stores it in a thread-local. It
 * then runs the chain on content-caching wrappers and fills in timing, body, header, cookie and
 * status data. Finally it saves the record through LogPersistenceService. The helper methods read
 * the record from that thread-local, so they only work between the set call in doFilter and the
 * remove in its finally block.
 */
package com.torvevio.nebula.monitor.local.filter;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.monitor.local.elasticsearch.modle.LogInfo;
import com.torvevio.nebula.monitor.local.elasticsearch.service.LogPersistenceService;
import com.torvevio.nebula.monitor.local.entity.InterfaceInvokeMonitor;
import com.torvevio.nebula.monitor.local.service.InterfaceInvokeMonitorService;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.ContentCachingResponseWrapper;

/**
 * 所有入库请求日志进行拦截校验及记录
 */
@Component
public class GlobalLogFilter implements Filter {
    private static final Logger log = LoggerFactory.getLogger(GlobalLogFilter.class);

    @Autowired
    private InterfaceInvokeMonitorService interfaceInvokeMonitorService;
    /**
     * Holds the log record for the request on the current thread so the build and save helpers can
     * reach it without parameters. doFilter clears it in finally, so a pooled thread never carries
     * a record into the next request.
     */
    private static final ThreadLocal<LogInfo> LOG_INFO_LOCAL=new ThreadLocal<>();

    @Autowired
    private LogPersistenceService logPersistenceService;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        Filter.super.init(filterConfig);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;
        ContentCachingRequestWrapper cachingRequestWrapper = new ContentCachingRequestWrapper(httpServletRequest);
        ContentCachingResponseWrapper cachingResponseWrapper = new ContentCachingResponseWrapper(httpServletResponse);

        String receiptSysName = httpServletRequest.getHeader("receiptSysName");
        if (StringUtils.isNotBlank(receiptSysName)) {
            // 来路请求 必须存在此标志头信息
            String contextPath = httpServletRequest.getContextPath();
            String requestURI = httpServletRequest.getRequestURI();
            // Strips the context path so the lookup uses the path inside the application. For
            // example, context "/app" and URI "/app/orders/1" give "/orders/1", and the context
            // becomes "app".
            if (requestURI.startsWith(contextPath)) {
                requestURI = requestURI.substring(contextPath.length());
            }
            if(contextPath.startsWith("/")){
                contextPath = contextPath.substring(1);
            }
            // 标记请求是否已经交给过滤链执行，避免异常时重复执行
            boolean chainInvoked = false;
            boolean chainCompleted = false;
            try {
                //校验全链路兼容性监控 请求地址 以及请求方式是否包含在全链路兼容性监控里面
                String requestMethod = httpServletRequest.getMethod();
                List<InterfaceInvokeMonitor>  interfaceInvokeMonitors = this.validateUrl(receiptSysName, contextPath, requestURI,requestMethod);
                if(!CollectionUtils.isEmpty(interfaceInvokeMonitors)){
                    LogInfo logInfo = buildLogInfo(httpServletRequest, contextPath);
                    // 设置完成后 存入本地线程变量中
                    InterfaceInvokeMonitor interfaceInvokeMonitor = interfaceInvokeMonitors.get(0);
                    String remark = interfaceInvokeMonitor.getRemark();
                    logInfo.setSysDesc(remark);
                    String fromSystemDesc = interfaceInvokeMonitor.getFromSystemDesc();
                    logInfo.setSourceSysDesc(fromSystemDesc);



                    // This must be set before buildRequestLogInfo, which reads the record from the
                    // thread-local and skips its work if it is missing.
                    LOG_INFO_LOCAL.set(logInfo);
                    //构造基本请求日志信息
                    this.buildRequestLogInfo(httpServletRequest);
                    //记录请求开始时间
                    logInfo.setRequestTime(System.currentTimeMillis());
                    chainInvoked = true;
                    try{
                        filterChain.doFilter(cachingRequestWrapper, cachingResponseWrapper);
                    }finally {
                        // The response time is stamped even when the chain throws, but executeTime
                        // is only computed on success.
                        logInfo.setResponseTime(System.currentTimeMillis());
                    }
                    chainCompleted = true;
                    //计算整体请求过程耗时
                    long executeTime = logInfo.getResponseTime() - logInfo.getRequestTime();
                    logInfo.setExecuteTime(executeTime);
                    try{
                        // The request body is read only after the chain, because the caching
                        // wrapper holds only the bytes that downstream code has consumed.
                        byte[] contentAsByteArray = cachingRequestWrapper.getContentAsByteArray();
                        //本次接口调用请求入参对象
                        String requestBody = new String(contentAsByteArray,"UTF-8");
                        logInfo.setRequestBody(requestBody);
                    }catch (Exception e){
                        log.error("读取请求body异常:{}",e.getMessage());
                    }
                    //构建响应日志信息
                    this.buildResponseLogInfo(cachingResponseWrapper);
                    // 进行日志写入操作
                    this.savaLogInfoToEs();
                    // 将缓存的响应体写回原响应
                    cachingResponseWrapper.copyBodyToResponse();
                }else {
                    //当前请求不受限制 不进行日志记录
                    log.info("当前请求不受限制 不进行日志记录 当前请求地址:{}",requestURI);
                    chainInvoked = true;
                    // Unmonitored requests get the original request and response, so nothing is
                    // buffered for them.
                    filterChain.doFilter(servletRequest, servletResponse);
                }

            } catch (Exception e) {
                log.error("第三方请求内部系统时日志记录异常:{}", e.getMessage());
                if (chainInvoked && !chainCompleted) {
                    throw e;
                }
                if (chainInvoked) {
                    // 请求已执行过，只需把缓存的响应体写回
                    cachingResponseWrapper.copyBodyToResponse();
                } else {
                    filterChain.doFilter(servletRequest, servletResponse);
                }
            } finally {
                LOG_INFO_LOCAL.remove();
            }
        }else {
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }

    /**
     * 保存日志信息
     */
    private void savaLogInfoToEs(){
        LogInfo logInfo = LOG_INFO_LOCAL.get();
        if(logInfo == null){
            return;
        }
        logPersistenceService.saveLogInfo(logInfo);



    }
    /**
     * 构建响应日志信息
     * @param cachingResponseWrapper
     * @throws IOException
     */
    private void buildResponseLogInfo(ContentCachingResponseWrapper cachingResponseWrapper)throws IOException{
        log.info("开始处理当前请求的响应数据！");
        LogInfo logInfo = LOG_INFO_LOCAL.get();
        if(logInfo == null){
            log.info("当前请求的响应数据处理完成！");
            return;
        }
        // Assumes the response body is JSON.
        String responseBody = new String(cachingResponseWrapper.getContentAsByteArray(),"UTF-8");
        logInfo.setResponseBody(responseBody);
        JSONObject jsonObject = JsonUtils.toJSONObject(responseBody);
        Object responseCode = jsonObject.get("responseCode");
        // A string responseCode has one leading "E" removed and the rest is parsed, so "E501"
        // gives 501. An integer is used as is.
        if(responseCode instanceof String){
            // the program's ResponseCode is written as E0, E501, E602...: the number follows the E
            String responseCodes = StringUtils.removeStart((String) responseCode, "E");
            logInfo.setResponseStatusCode(Integer.valueOf(responseCodes));
        }
        if(responseCode instanceof Integer){
            logInfo.setResponseStatusCode((Integer)responseCode);
        }
        // Falls back to a "code" field only when responseCode is absent. A non-numeric string here
        // is logged and no status is set.
        if(Objects.isNull(responseCode)){
            responseCode = jsonObject.get("code");
            if(responseCode instanceof String){
                String responseCodes = (String) responseCode;
                try {
                    logInfo.setResponseStatusCode(Integer.valueOf(responseCodes));
                } catch (NumberFormatException e) {
                    log.warn("响应code无法转换为数字:{}", responseCodes);
                }
            }else if(responseCode instanceof Integer){
                logInfo.setResponseStatusCode((Integer)responseCode);
            }
        }
        Collection<String> headerNames = cachingResponseWrapper.getHeaderNames();
        if(headerNames != null){
            MultiValueMap<String, String> headerMap = new LinkedMultiValueMap();
            for(String headerName : headerNames){
                // getHeader returns one value per name, so repeated headers are logged with their
                // first value only.
                String headerValue = cachingResponseWrapper.getHeader(headerName);
                headerMap.add(headerName,headerValue);
            }
            logInfo.setResponseHeaders(headerMap);
        }
        //响应的cookies
        Collection<String> cookies = cachingResponseWrapper.getHeaders("Set-Cookie");
        if(cookies != null){
            logInfo.setResponseCookies(Lists.newArrayList(cookies));
        }

        log.info("当前请求的响应数据处理完成！");
    }

    /**
     * 构建基本请求日志信息
     * @param httpServletRequest
     */
    private void buildRequestLogInfo(HttpServletRequest httpServletRequest){
        log.info("开始处理当前请求的请求数据！");
        LogInfo logInfo = LOG_INFO_LOCAL.get();
        if(logInfo == null){
            log.info("记录请求的请求日志时，当前线程日志信息丢失！");
            return;
        }
        Map<String, String[]>  parameterMap = httpServletRequest.getParameterMap();
        // The parameter map, with its multi-valued entries, is serialized as JSON text.
        // String.valueOf gives "null" if the conversion returns null.
        JSONObject jsonObject = JsonUtils.toJSONObject(parameterMap);
        logInfo.setRequestParam(String.valueOf(jsonObject));
        String requestMethod = httpServletRequest.getMethod();
        logInfo.setRequestMethod(requestMethod);
        Enumeration<String> headerNames = httpServletRequest.getHeaderNames();
        MultiValueMap<String, String> requestHeaders = new LinkedMultiValueMap();
        while (headerNames.hasMoreElements()){
            String headerName = headerNames.nextElement();
            String header = httpServletRequest.getHeader(headerName);
            requestHeaders.add(headerName,header);
        }
        logInfo.setRequestHeaders(requestHeaders);
        //当前请求的cookies
        Cookie[] cookies = httpServletRequest.getCookies();
        List<String> cookieList = new ArrayList<>();
        if(cookies != null){
            for(Cookie cookie :cookies){
                String name = cookie.getName();
                String value = cookie.getValue();
                // Each cookie is stored as a "Cookie:name=value" string.
                String cook = "Cookie:"+name+"="+value;
                cookieList.add(cook);
            }
        }
        logInfo.setRequestCookies(cookieList);

        log.info("当前请求的请求数据处理完成！");
    }

    /**
     * 构建日志对象数据
     * @param httpServletRequest
     * @param contextPath
     * @return
     */
    private LogInfo buildLogInfo(HttpServletRequest httpServletRequest, String contextPath)throws UnknownHostException, MalformedURLException {
        LogInfo logInfo = new LogInfo();
        logInfo.setLogId(UUID.randomUUID().toString());
        logInfo.setTenantCode(TenantUtils.getTenantCode());
        // The type code 2 marks a third-party call into this system. The sysName and sourceSysName
        // fields both take the caller's header value.
        logInfo.setInvokeType(2); //第三方请求内部系统
        String receiptSysName = httpServletRequest.getHeader("receiptSysName");
        if(receiptSysName != null){
            logInfo.setSourceSysName(receiptSysName);
            logInfo.setSysName(receiptSysName);
        }
        String referer = httpServletRequest.getHeader("Referer");
        if(StringUtils.isNotBlank(referer)){
            // A malformed Referer throws MalformedURLException. doFilter catches it before the
            // chain runs, then passes the request on without logging it.
            URL refererUrl = new URL(referer);
            String refererDomain = refererUrl.getHost();
            logInfo.setSourceDomain(refererDomain);
        }
        String targetIp = httpServletRequest.getLocalAddr();
        logInfo.setTargetDomain(targetIp);

        String requestURI = httpServletRequest.getRequestURI();
        String tempUrl = "";
        if(requestURI.toLowerCase().startsWith("http")){
            tempUrl = requestURI;
        }else if(requestURI.startsWith("/")){
            tempUrl = "http://127.0.0.1"+requestURI;
        }else {
            tempUrl = "http://127.0.0.1/"+requestURI;
        }
        URL url = new URL(tempUrl);
        logInfo.setTargetPath(url.getPath());
        logInfo.setTargetPort(httpServletRequest.getLocalPort());
        logInfo.setTargetScheme(httpServletRequest.getScheme());
        // Stores the context path without its leading slash, as passed from doFilter.
        logInfo.setTargetSysName(contextPath);
        return logInfo;
    }
    /**
     * Looks up monitor entries by target context, caller name, path and upper-cased HTTP method.
     * It returns an empty list rather than null or the service's empty result, so doFilter can
     * test it without a null check.
     */
    private List<InterfaceInvokeMonitor> validateUrl(String receiptSysName, String contextPath, String targetPath,String requestMethod) {

        if(StringUtils.isNotBlank(requestMethod)){
            requestMethod = StringUtils.upperCase(requestMethod);
        }

        List<InterfaceInvokeMonitor> interfaceInvokeMonitors = interfaceInvokeMonitorService.findByTargetAndSourceNameAndUrl(contextPath,receiptSysName,targetPath,requestMethod);

        if (CollectionUtils.isEmpty(interfaceInvokeMonitors)) {
            return new ArrayList<>(0);
        }else {
            return interfaceInvokeMonitors;
        }

    }

    @Override
    public void destroy() {
        Filter.super.destroy();
    }
}
