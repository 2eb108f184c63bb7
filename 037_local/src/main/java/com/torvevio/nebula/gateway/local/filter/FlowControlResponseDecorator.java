package com.torvevio.nebula.gateway.local.filter;

import java.util.concurrent.Semaphore;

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


    public FlowControlResponseDecorator(ServerHttpResponse delegate, Semaphore semaphore) {
        super(delegate);
        this.semaphore = semaphore;
    }

    /**
     * Each status change hands one permit back to the shared semaphore; without a semaphore the
     * status is just passed on.
     */
    @Override
    public boolean setStatusCode(HttpStatus status) {
        if (this.semaphore != null) {
            this.semaphore.release(1);
        }
        return super.setStatusCode(status);
    }


}
