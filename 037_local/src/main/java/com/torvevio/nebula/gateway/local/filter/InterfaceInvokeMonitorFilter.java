/*
 * Sends requests whose host has a monitor mapping of invoke type 1 to the mapping's target scheme,
 * host and port, by storing the rebuilt URI in the gateway's request URL attribute. Unlike the
 * type 2 filter, it does not check the target domain against tenant records, and it always
 * continues the chain. Hosts without a mapping, or with another invoke type, pass through
 * unchanged.
 */
package com.torvevio.nebula.gateway.local.filter;

import com.torvevio.nebula.gateway.local.entity.InterfaceMonitorMapping;
import com.torvevio.nebula.gateway.local.service.InterfaceMonitorMappingCacheService;

import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * @description ：PROXY invoke 方式
 */
public class InterfaceInvokeMonitorFilter  extends  AbstractFilter  implements GlobalFilter, Ordered {

    private static final String GATEWAY_REQUEST_URL_ATTR = "org.springframework.cloud.gateway.support.ServerWebExchangeUtils.gatewayRequestUrl";

    @Autowired
    private InterfaceMonitorMappingCacheService interfaceMonitorMappingCacheService;

    @Override
    public int getOrder() {
        // Runs just before InterfaceAgentMonitorFilter (10300), which handles mappings of type 2
        // in the same way.
        return 10200;
    }


    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        ServerHttpRequest       serverHttpRequest = exchange.getRequest();
        String hostName = serverHttpRequest.getURI().getHost();
        URI sourceUri = serverHttpRequest.getURI();

        InterfaceMonitorMapping interfaceMonitorMapping = interfaceMonitorMappingCacheService.findBySourceDomain(hostName);
        if (interfaceMonitorMapping != null) {
           if (interfaceMonitorMapping.getInvokeType() == 1) {
               String targetAgreement = interfaceMonitorMapping.getTargetAgreement();
               String targetDomain = interfaceMonitorMapping.getTargetDomain();
               Integer targetPort = interfaceMonitorMapping.getTargetPort();
               // The mapping's target domain becomes the new host, while the request path and the
               // re-encoded query are kept.
               URI targetUri = super.toTargetUri(sourceUri, targetAgreement, targetPort, targetDomain);
               exchange.getAttributes().put(GATEWAY_REQUEST_URL_ATTR, targetUri);
               return chain.filter(exchange);
           } else {
               return chain.filter(exchange);
           }
        } else {
            return chain.filter(exchange);
        }

    }



}
