/*
 * Reads the whole request body into a byte array before any other filter runs. It stores the array
 * as the REQUEST_BODY exchange attribute and hands it to each HttpProxyListener in list order. The
 * chain then goes on with a request decorator built from those bytes and a response decorator that
 * holds the same listeners and exchange.
 */
package com.torvevio.nebula.gateway.local.filter;

import com.torvevio.nebula.gateway.sdk.event.HttpProxyListener;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DataBufferFactory;
import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.util.CollectionUtils;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * @Description 请求数据统一处理
 */
public class RequestBodyGlobalFilter implements GlobalFilter, Ordered {

    /**
     * The injection is optional: with no listener beans the field stays null, which the isEmpty
     * check below treats like an empty list.
     */
    @Autowired(required = false)
    private List<HttpProxyListener> httpProxyListeners;

    @Override
    public int getOrder() {
        // Integer.MIN_VALUE places this filter ahead of every other ordered filter.
        return Integer.MIN_VALUE;
    }

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        ServerHttpRequest serverHttpRequest = exchange.getRequest();
        ServerHttpResponse originalResponse = exchange.getResponse();
        DataBufferFactory dataBufferFactory = originalResponse.bufferFactory();
        Flux<DataBuffer> body = serverHttpRequest.getBody();
        // A zero-byte buffer is substituted for a missing body so that join still emits one
        // buffer. Without it, join would complete empty, flatMap would never run and the chain
        // would not be called.
        Mono<DataBuffer> defaultDataBuffer = Mono.fromSupplier(() -> dataBufferFactory.allocateBuffer(0));
        return DataBufferUtils.join(body.switchIfEmpty(defaultDataBuffer)).flatMap((dataBuffer) -> {
            byte[] destinations = new byte[dataBuffer.readableByteCount()];
            dataBuffer.read(destinations);
            // The bytes are already copied into destinations, so the joined buffer is released
            // here; nothing reads it afterwards.
            DataBufferUtils.release(dataBuffer);
            exchange.getAttributes().put("REQUEST_BODY", destinations);
            if (!CollectionUtils.isEmpty(httpProxyListeners)) {
                for (HttpProxyListener httpProxyListener : httpProxyListeners) {
                    httpProxyListener.onProxyRequest(exchange, destinations);
                }
            }
            // The body was read here, so the request goes on with the read bytes, and the response is
            // decorated so that the listeners see the proxied answer too.
            ServerHttpRequest mutatedRequest = new MonitorControlRequestDecorator(dataBufferFactory, serverHttpRequest, destinations);
            ServerHttpResponse mutatedResponse = new MonitorControlResponseDecorator(originalResponse, httpProxyListeners, exchange);
            return chain.filter(exchange.mutate().request(mutatedRequest).response(mutatedResponse).build());
        });
    }
}
