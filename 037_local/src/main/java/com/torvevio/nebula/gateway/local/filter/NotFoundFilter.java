/*
 * Ends the exchange with a 404 and an empty body when the request host matches nothing the gateway
 * serves. A host counts as known if it is whitelisted, resolves to a load-balancer domain, or has
 * a monitor mapping, and known hosts continue down the chain. Its order is Integer.MAX_VALUE, so
 * it runs after the filters here that have lower orders.
 */
package com.torvevio.nebula.gateway.local.filter;

import com.torvevio.nebula.gateway.local.entity.InterfaceMonitorMapping;
import com.torvevio.nebula.gateway.local.service.InterfaceMonitorMappingCacheService;
import com.torvevio.nebula.gateway.sdk.vo.GatewayDomainVo;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * @description NotFoundFilter 直接响应 404的Filter
 */
@Component
public class NotFoundFilter  extends  AbstractFilter  implements GlobalFilter, Ordered {


    @Autowired
    private InterfaceMonitorMappingCacheService interfaceMonitorMappingCacheService;

    @Override
    public int getOrder() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        ServerHttpRequest       serverHttpRequest = exchange.getRequest();
        URI sourceUrl = serverHttpRequest.getURI();
        //hostName 全网匹配
        String hostName = sourceUrl.getHost();

        // Starts as 404 and is cleared by any of the three checks below. All three lookups run
        // even after an earlier one has matched.
        boolean if404 = true;

        // 白名单
        if (StringUtils.isNotBlank(super.matchWhitelist(hostName))) {
            if404 = false;
        }

        GatewayDomainVo gatewayDomain = existInLoadBalancerDomain(hostName);
        if (gatewayDomain != null) {
          if404 = false;
        }

        // 代理
        InterfaceMonitorMapping interfaceMonitorMapping = interfaceMonitorMappingCacheService.findBySourceDomain(hostName);
        if (interfaceMonitorMapping != null) {
            if404 = false;
        }
        if (if404) {
            DataBuffer buffer = write404(exchange);
            // Writing the response instead of calling chain.filter ends the exchange here.
            return exchange.getResponse().writeWith(Flux.just(buffer));
        } else {
           return chain.filter(exchange);
        }
    }


    /**
     * Sets status 404 and returns a zero-length buffer for the caller to write, so nothing is sent
     * until that write.
     */
    private DataBuffer write404(ServerWebExchange exchange) {
        ServerHttpResponse serverHttpResponse =  exchange.getResponse();
        serverHttpResponse.setStatusCode(HttpStatus.NOT_FOUND);
        DataBuffer buffer =  exchange.getResponse().bufferFactory().wrap("".getBytes());
        return  buffer;
    }
}
