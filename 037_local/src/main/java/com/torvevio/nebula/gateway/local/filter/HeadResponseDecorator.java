/*
 * Adjusts response headers just before the body is written. It removes the tenant and
 * domain_source headers, adds the gateway's name and version, and adds a random trace id, but only
 * where the backend has not already set these.
 */
package com.torvevio.nebula.gateway.local.filter;

import com.torvevio.nebula.gateway.local.config.GatewayProperties;

import java.util.UUID;

import org.reactivestreams.Publisher;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.HttpHeaders;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.http.server.reactive.ServerHttpResponseDecorator;

import reactor.core.publisher.Mono;

/**
 * @description 响应体装饰器
 */
class HeadResponseDecorator  extends ServerHttpResponseDecorator {


    private GatewayProperties gatewayProperties;


    public HeadResponseDecorator(ServerHttpResponse delegate, GatewayProperties gatewayProperties) {
        super(delegate);
        this.gatewayProperties = gatewayProperties;
    }


    @Override
    public Mono<Void> writeWith(Publisher<? extends DataBuffer> body) {
        ServerHttpResponse response = getDelegate();
        HttpHeaders headers = response.getHeaders();
        headers.remove("tenant");
        headers.remove("domain_source");
        // Version is added only together with Server, so a backend that sets its own Server header
        // also gets no gateway Version.
        if(!headers.containsKey("Server")) {
            headers.add("Server", gatewayProperties.getName());
            headers.add("Version", gatewayProperties.getVersion());
        }
        if(!headers.containsKey("X-TRACE-ID")) {
           headers.add("X-TRACE-ID", UUID.randomUUID().toString());
        }
        return super.writeWith(body);
    }
}
