/*
 * Subclasses RestTemplate so that every instance built from a request factory logs its outgoing
 * calls and handles error responses its own way. The constructor appends one logging interceptor
 * to the template's interceptor list and installs one error handler. Both objects are static, so
 * all instances share them. The handler only logs status 400 and 601 and returns without throwing,
 * so callers get those responses as normal results. Every other error status goes to
 * DefaultResponseErrorHandler's usual handling, which throws.
 */
package com.torvevio.nebula.monitor.rest.template;

import com.torvevio.nebula.monitor.rest.service.Impl.ClientHttpRequestInterceptorForLog;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * MonitorRestTemplate
 */
public class MonitorRestTemplate extends RestTemplate {
    private static final Logger log = LoggerFactory.getLogger(MonitorRestTemplate.class);

    private static final ClientHttpRequestInterceptor LOG_REQUEST_INTERCEPTOR = new ClientHttpRequestInterceptorForLog();
    /**
     * For 400 and 601 the method returns normally after logging, so the exchange carries on with
     * the response instead of raising an exception. Any other value falls to the superclass, which
     * turns the status into the matching client, server or unknown-status exception.
     */
    private static final ResponseErrorHandler ERROR_HANDLER = new DefaultResponseErrorHandler() {
        @Override
        protected void handleError(ClientHttpResponse response, HttpStatus statusCode) throws IOException {
            final int value = statusCode.value();
            switch (value) {
                case 400:
                    log.error("客户端请求的语法错误 {}", statusCode.toString());
                    break;
                case 601:
                    log.error("请求要求用户的身份认证 {}", statusCode.toString());
                    break;
                default:
                    super.handleError(response, statusCode);
            }
        }
    };

    public MonitorRestTemplate(ClientHttpRequestFactory clientHttpRequestFactory) {
        super(clientHttpRequestFactory);
        // getInterceptors hands back the template's own list, so adding to it registers the
        // logger. That list starts empty for a new template, which makes the logging interceptor
        // the only one here.
        final List<ClientHttpRequestInterceptor> interceptors = this.getInterceptors();
        interceptors.add(LOG_REQUEST_INTERCEPTOR);
        this.setErrorHandler(ERROR_HANDLER);
    }
}
