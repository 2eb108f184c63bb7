/*
 * Copies a streamed response body on its way to the client so that HttpProxyListener instances can
 * inspect it. Each buffer of a Flux body is read into a byte array, the original buffer is
 * released, and a new buffer over the same bytes is written on. The first such array is also
 * handed to every listener. Bodies that are not a Flux are written without copying or
 * notification.
 */
package com.torvevio.nebula.gateway.local.filter;

import com.torvevio.nebula.gateway.sdk.event.HttpProxyListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.reactivestreams.Publisher;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DataBufferFactory;
import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.http.server.reactive.ServerHttpResponseDecorator;
import org.springframework.util.CollectionUtils;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * @description 监控采集，对http的response处理，抽出写入流中的数据
 */
class MonitorControlResponseDecorator extends ServerHttpResponseDecorator {

    private ServerHttpResponse originalResponse;

    private List<HttpProxyListener> httpProxyListeners;

    private ServerWebExchange exchange;

    /**
     * Flips to true on the first buffer, so listeners run once per response even when the body
     * arrives in several buffers.
     */
    private AtomicBoolean isTriggerEvent = new AtomicBoolean(false);

    public MonitorControlResponseDecorator(ServerHttpResponse originalResponse, List<HttpProxyListener> httpProxyListeners, ServerWebExchange exchange) {
        super(originalResponse);
        this.originalResponse = originalResponse;
        this.httpProxyListeners = httpProxyListeners;
        this.exchange = exchange;
    }


    @Override
    public Mono<Void> writeWith(Publisher<? extends DataBuffer> body) {
        DataBufferFactory dataBufferFactory = this.originalResponse.bufferFactory();
        if (body instanceof Flux) {
            Flux<? extends DataBuffer> flux = (Flux) body;
            return super.writeWith(flux.map(dataBuffer -> {
                // 读取响应体
                byte[] destinations = new byte[dataBuffer.readableByteCount()];
                dataBuffer.read(destinations);
                //释放掉内存
                DataBufferUtils.release(dataBuffer);
                // Listeners see only the first buffer. A body sent as an 8 KB buffer and then a 2
                // KB buffer reaches them as the 8 KB array alone. They run synchronously inside
                // map, before that buffer is written.
                if (!this.isTriggerEvent.getAndSet(true) && !CollectionUtils.isEmpty(this.httpProxyListeners)) {
                    for (HttpProxyListener httpProxyListener : this.httpProxyListeners) {
                        httpProxyListener.onProxyResponse(exchange, destinations);
                    }
                }
                return dataBufferFactory.wrap(destinations);
            }));
        } else {
            return super.writeWith(body);
        }
    }


}
