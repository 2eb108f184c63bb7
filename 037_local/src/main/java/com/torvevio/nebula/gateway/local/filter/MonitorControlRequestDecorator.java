/*
 * Replaces a request's body with a fixed byte array. Method, URI and headers still come from the
 * wrapped request, so any Content-Length header is the original one.
 */
package com.torvevio.nebula.gateway.local.filter;

import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DataBufferFactory;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpRequestDecorator;

import reactor.core.publisher.Flux;

/**
 * @description ： 监控请求装饰器
 */
class MonitorControlRequestDecorator extends ServerHttpRequestDecorator {

    private DataBufferFactory dataBufferFactory;

    private byte[] destinations;

    public MonitorControlRequestDecorator(DataBufferFactory dataBufferFactory, ServerHttpRequest serverHttpRequest, byte[] destinations) {
        super(serverHttpRequest);
        this.dataBufferFactory = dataBufferFactory;
        this.destinations = destinations;
    }

    @Override
    public Flux<DataBuffer> getBody() {

        // A new buffer is allocated on each getBody call, so the same bytes can be read more than
        // once.
        DataBuffer newDataBuffer = this.dataBufferFactory.allocateBuffer();
        newDataBuffer.write(this.destinations);
        return Flux.just(newDataBuffer);
    }
}
