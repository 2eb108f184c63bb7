package com.torvevio.nebula.gateway.sdk.strategy;

import org.springframework.http.HttpHeaders;
import org.springframework.http.server.reactive.ServerHttpRequest;

/**
 * 动态映射后端路由接口<br>
 * 通过该接口，对调用进入网关的接口URL进行二次转发至业务系统的能力
 **/
public interface ScriptRouteStrategy {

    /**
     * 返回值不为空则表示映射到指定服务上
     *
     * @param request
     *            原生请求体
     * @param responseHeaders
     *            响应消息头
     * @return 映射的服务
     */
    public abstract String route(ServerHttpRequest request, HttpHeaders responseHeaders);
}
