package com.torvevio.nebula.gateway.sdk.strategy;

import com.torvevio.nebula.gateway.sdk.vo.GatewayDomainVo;

import org.springframework.web.server.ServerWebExchange;

/**
 * Strategies are ordered by sort(), and strategy() decides whether this implementation's route()
 * applies to the request.
 */
public interface DomainRouteGroupStrategy {

    /**
     * Implicitly public static final, shared by every implementation.
     */
    static final String DEFAULT_GROUP_CODE = "default";

    /**
     * 应用排序
     *
     * @return 排序值
     */
    public int sort();

    /**
     * 是否应用当前处理策略。
     *
     * @param request HTTP请求上下文，记录当前HTTP请求中的上下文信息，包括请求消息头，请求消息体等信息
     * @param domainVo 当前域名包含的信息
     */
    public boolean strategy(ServerWebExchange request, GatewayDomainVo domainVo);

    /**
     * 实际的网关路由方法。也就是实现均衡的将请求引导至后端指定的业务系统。
     *
     * @param request HTTP请求上下文，记录当前HTTP请求中的上下文信息，包括请求消息头，请求消息体等信息
     * @param domainVo 当前域名包含的信息
     */
    public String route(ServerWebExchange request, GatewayDomainVo domainVo);

}
