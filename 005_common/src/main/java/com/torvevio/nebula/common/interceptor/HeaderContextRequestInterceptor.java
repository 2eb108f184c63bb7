/*
 * Copies the headers of the servlet request bound to the current thread onto an outgoing Feign
 * request, so a downstream call carries the caller's headers. It does nothing when existed reports
 * true for the template, or when no request context can be obtained on this thread.
 */
package com.torvevio.nebula.common.interceptor;

import feign.RequestTemplate;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * APPLICATION_NAME: 领域平台总体设计<br/>
 * 当前模块：nebula<br/>
 * 请求头上下文的请求拦截器<br/>
 *
 */
@Component
public class HeaderContextRequestInterceptor implements NebulaFeignRequestInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(HeaderContextRequestInterceptor.class);

    @Override
    public void apply(RequestTemplate requestTemplate) {
        if (existed(requestTemplate)) {
            LOGGER.debug("<WEB容器请求之RequestContextHolder上下文>拦截器检查到已经存在会话信息!!");
            return;
        }

        ServletRequestAttributes attributes;

        try {
            // currentRequestAttributes throws IllegalStateException when no request is bound to
            // this thread; the cast assumes a servlet-based context.
            attributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        } catch (IllegalStateException e) {//假如线程不存在，则会出现异常，直接返回不处理
            LOGGER.debug("不存在we request 上下文，本策略器（RequestContextTransmitStrategyImpl）失效!!");
            return;
        } catch (RuntimeException e) {//此异常为了避免熔断器（出现非HystrixRequestContext线程上下文时）异常
            LOGGER.warn("未取得当前请求上下文，这很可能是因为使用了独立线程（线程池）进行熔断器控制造成的，请检查设置!!", e);
            return;
        }

        HttpServletRequest request = attributes.getRequest();
        Enumeration<String> headerNames = request.getHeaderNames();
        if (headerNames != null) {
            while (headerNames.hasMoreElements()) {
                String name = headerNames.nextElement();
                // getHeader returns only the first value of a header sent more than once.
                String values = request.getHeader(name);
                // Content-Length describes the incoming body, not the one Feign will send, so
                // copying it could disagree with the outgoing body; the check ignores case.
                if ("content-length".equalsIgnoreCase(name)) {
                    continue;
                }
                requestTemplate.header(name, values);
            }
        }
    }

    @Override
    public int getOrder() {
        return 1;
    }

}
