package com.torvevio.nebula.gateway.local.filter;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.http.server.reactive.ServerHttpResponseDecorator;

/**
 * 流控Response装饰器
 */
class FlowControlResponseDecorator extends ServerHttpResponseDecorator {

    /**
     * 信号量
     */
    private Semaphore semaphore;

    private final AtomicBoolean released = new AtomicBoolean(false);


    public FlowControlResponseDecorator(ServerHttpResponse delegate, Semaphore semaphore) {
        super(delegate);
        this.semaphore = semaphore;
    }

    /**
     * The first status change hands the one permit back to the shared semaphore; later ones and a
     * missing semaphore just pass the status on.
     */
    @Override
    public boolean setStatusCode(HttpStatus status) {
        if (this.semaphore != null && this.released.compareAndSet(false, true)) {
            this.semaphore.release(1);
        }
        return super.setStatusCode(status);
    }


}
