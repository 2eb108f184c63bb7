/*
 * Looks up the tenant behind the host of a request and logs at debug level when its status fails
 * validation. Every path continues down the chain, so this filter stops no request. Whitelisted
 * hosts and hosts unknown to the load-balancer domain lookup skip the tenant check.
 */
package com.torvevio.nebula.gateway.local.filter;

import com.torvevio.nebula.gateway.sdk.service.TenantInfoVoService;
import com.torvevio.nebula.gateway.sdk.vo.GatewayDomainVo;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * 租户状态检查过滤器
 */
@Component
public class TenantStatusFilter extends AbstractFilter implements GlobalFilter, Ordered {

    private static final Logger log = LoggerFactory.getLogger(TenantStatusFilter.class);
    @Autowired
    private TenantInfoVoService tenantInfoVoService;


    @Override
    public int getOrder() {
        // At -2 it runs after RefererFilter, which has order -5.
        return -2;
    }

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        ServerHttpRequest serverHttpRequest = exchange.getRequest();
        String hostName = serverHttpRequest.getURI().getHost();
        //第一步，针对请求行白名单进行过滤
        if (StringUtils.isNotBlank(super.matchWhitelist(hostName))) {
            return chain.filter(exchange);
        }
        //第二步：在系统内部域名中，如果无法找到，就放行而已
        GatewayDomainVo gatewayDomain = existInLoadBalancerDomain(hostName);
        if (gatewayDomain == null) {
            return chain.filter(exchange);
        }
        //第三步，获取租户状态信息，如果为无效则记录日志
        String tenantCode = gatewayDomain.getTenantCode();
        // validateStatus receives the tenant code of the matched domain record; a false result is
        // only logged.
        if (!tenantInfoVoService.validateStatus(tenantCode)) {
            //todo 租户是无效状态
            log.debug("tenant code " + tenantCode + " is disable!!");
        }
        //todo 如果租户过期，但是还未被清除，这个时候，主要会有一个信息提示
        return chain.filter(exchange);
    }


}
