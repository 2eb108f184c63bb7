package com.torvevio.nebula.gateway.sdk.event;

import org.springframework.web.server.ServerWebExchange;

/**
 * 请求路由事件的监听者，类似AOP之前和之后的操作，但由于，接口代理是由网关进行
 * 底层路由的，而网关本身是单例的，我们无法使用代理的方式进行扩展，所以只能采用
 * 监听器模式进行扩展处理。
 **/
public interface HttpProxyListener {


    /**
     * 指定请求路由的URL之前的监听操作
     *
     * @param exchange Server端的请求和响应上下文对象
     * @param body     经由网关过滤器处理之后的请求信息
     */
    void onProxyRequest(ServerWebExchange exchange, byte[] body);

    /**
     * 指定请求路由的URL之后的监听操作
     *
     * @param exchange Server端的请求和响应上下文对象
     * @param body     经由网关过滤器处理之后的实际返回信息
     */
    void onProxyResponse(ServerWebExchange exchange, byte[] body);
}
