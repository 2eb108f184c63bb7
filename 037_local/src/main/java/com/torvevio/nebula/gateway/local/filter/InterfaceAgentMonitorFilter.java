/*
 * Sends requests whose host has a monitor mapping of invoke type 2 to the mapping's target scheme,
 * host and port. It first checks that the target domain is registered as a tenant domain. The
 * rebuilt URI is stored in the exchange attribute that the gateway's routing reads, so the request
 * is forwarded there instead of to the route's own URL. If the target domain has no tenant record,
 * the exchange ends at once with status 503 and a short text body. Other hosts and invoke types
 * continue down the chain unchanged.
 */
package com.torvevio.nebula.gateway.local.filter;

import com.torvevio.nebula.gateway.local.entity.InterfaceMonitorMapping;
import com.torvevio.nebula.gateway.local.entity.TenantDomain;
import com.torvevio.nebula.gateway.local.repository.TenantDomainRepository;
import com.torvevio.nebula.gateway.local.service.InterfaceMonitorMappingCacheService;

import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * @description ： 代理方式的数据采集
 */
public class InterfaceAgentMonitorFilter extends  AbstractFilter  implements GlobalFilter, Ordered {

    /**
     * Same text as Spring Cloud Gateway's ServerWebExchangeUtils.GATEWAY_REQUEST_URL_ATTR, the key
     * under which the target URI for routing is kept.
     */
    private static final String GATEWAY_REQUEST_URL_ATTR = "org.springframework.cloud.gateway.support.ServerWebExchangeUtils.gatewayRequestUrl";

    @Autowired
    private InterfaceMonitorMappingCacheService interfaceMonitorMappingCacheService;

    @Autowired
    private TenantDomainRepository tenantDomainRepository;

    @Override
    public int getOrder() {
        // Runs after InterfaceInvokeMonitorFilter (10200) and after the gateway's route-to-URL
        // step, so the URI stored here replaces the one that step set.
        return 10300;
    }


    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        ServerHttpRequest       serverHttpRequest = exchange.getRequest();
        String hostName = serverHttpRequest.getURI().getHost();
        URI sourceUri = serverHttpRequest.getURI();

        InterfaceMonitorMapping interfaceMonitorMapping = interfaceMonitorMappingCacheService.findBySourceDomain(hostName);
        if (interfaceMonitorMapping != null) {
            if (interfaceMonitorMapping.getInvokeType() == 2) {
                String targetAgreement = interfaceMonitorMapping.getTargetAgreement();
                String targetDomain = interfaceMonitorMapping.getTargetDomain();
                Integer targetPort = interfaceMonitorMapping.getTargetPort();
                TenantDomain tenantDomain = this.tenantDomainRepository.findByDomain(targetDomain);
                if (tenantDomain == null) {
                    // 目标域名在本地查询不到时直接返回错误响应
                    DataBuffer buffer = write500(exchange, "agent target uri error");
                    // chain.filter is not called, so no later filter or routing sees this request.
                    return exchange.getResponse().writeWith(Flux.just(buffer));
                }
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

    /**
     * Sets status 503 (SERVICE_UNAVAILABLE) and wraps the message in a buffer from the response's
     * own factory, using the platform default charset. The caller does the writing.
     */
    private DataBuffer write500(ServerWebExchange exchange,String errorMsg) {
        ServerHttpResponse serverHttpResponse =  exchange.getResponse();
        serverHttpResponse.setStatusCode(HttpStatus.SERVICE_UNAVAILABLE);
        DataBuffer buffer =  exchange.getResponse().bufferFactory().wrap(errorMsg.getBytes());
        return  buffer;
    }

}
