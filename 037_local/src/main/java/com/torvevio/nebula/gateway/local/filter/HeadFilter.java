/*
 * Stamps requests for known load-balancer domains with their tenant and original host, early in
 * the global chain (order -4). Whitelisted hosts and unknown hosts pass through untouched, which
 * leaves unknown ones to the 404 check at the end of the chain. A known host gets a "tenant"
 * header holding the tenant record as Base64-encoded JSON, and a "domain_source" header holding
 * the host in Base64. Unless response logging is switched off, the response is also wrapped in
 * HeadResponseDecorator, which removes those two headers from what the client receives.
 */
package com.torvevio.nebula.gateway.local.filter;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.gateway.local.config.GatewayProperties;
import com.torvevio.nebula.gateway.sdk.service.TenantInfoVoService;
import com.torvevio.nebula.gateway.sdk.vo.GatewayDomainVo;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.stereotype.Component;
import org.springframework.util.Base64Utils;
import org.springframework.util.CollectionUtils;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * @description HeadFilter
 */
@Component
public class HeadFilter     extends  AbstractFilter  implements GlobalFilter, Ordered {

    private static final Logger log = LoggerFactory.getLogger(HeadFilter.class);

    @Autowired
    private GatewayProperties gatewayProperties;

    /**
     * 响应装饰开关，默认false时会进行响应头的装饰，设置true则不装饰
     */
    @Value("${gateway.closeResponseLogs:false}")
    private Boolean closeResponseLogs;

    @Autowired
    private TenantInfoVoService tenantInfoVoService;

    @Override
    public int getOrder() {
        return -4;
    }

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        ServerHttpRequest serverHttpRequest = exchange.getRequest();
        URI sourceUrl = serverHttpRequest.getURI();
        //hostName 全网匹配
        String hostName = sourceUrl.getHost();
        log.debug("request sourceUrl = " + sourceUrl);

        // 白名单
        if (StringUtils.isNotBlank(super.matchWhitelist(hostName))) {
            return chain.filter(exchange);
        }

        GatewayDomainVo gatewayDomain = existInLoadBalancerDomain(hostName);
        if (gatewayDomain == null) {
            //匹配不到任何数据直接向后走至NotFoundFilter
            return chain.filter(exchange);
        }
        String tenantCode = gatewayDomain.getTenantCode();
        TenantInfoVo tenantInfoVo = tenantInfoVoService.findByTenantCode(tenantCode);
        String tenantInfoJsonValue = JSON.toJSONString(tenantInfoVo);
        // The tenant record goes through JSON and then UTF-8 Base64 so that it fits in a single
        // header value.
        String tenantInfoJsonBase64Value = Base64Utils.encodeToString(tenantInfoJsonValue.getBytes(StandardCharsets.UTF_8));

        // For example, host "ab" is sent as domain_source "YWI=".
        String sourceBase64Value = Base64Utils.encodeToString(hostName.getBytes(StandardCharsets.UTF_8));
        HttpHeaders httpHeaders = serverHttpRequest.getHeaders();
        //处理HiddenHttpMethodFilter隐藏http.method的参数
        List<String> overrides = httpHeaders.get("X-HTTP-Method-Override");
        HttpMethod overrideMethod = null;
        if(!CollectionUtils.isEmpty(overrides)){
            String overrideMethodValue = overrides.get(0);
            overrideMethod = HttpMethod.resolve(overrideMethodValue);
        }

        ServerHttpRequest mutatedRequest;
        if(overrideMethod != null){
            // set replaces any tenant or domain_source value the client sent, so later filters and
            // the backend see only the values computed above.
            mutatedRequest = serverHttpRequest.mutate().method(overrideMethod).headers(item -> item.set("tenant", tenantInfoJsonBase64Value)).headers(item -> item.set("domain_source", sourceBase64Value)).method(overrideMethod).build();
        } else {
            mutatedRequest = serverHttpRequest.mutate().headers(item -> item.set("tenant", tenantInfoJsonBase64Value)).headers(item -> item.set("domain_source", sourceBase64Value)).build();
        }
        ServerWebExchange mutatedExchange = exchange.mutate().request(mutatedRequest).build();

        if (!closeResponseLogs) {
            // The decorator wraps the mutated exchange's response, so it applies to whatever later
            // filters write.
            return chain.filter(mutatedExchange.mutate().response(new HeadResponseDecorator(mutatedExchange.getResponse(), gatewayProperties)).build());
        } else {
            return chain.filter(mutatedExchange);
        }

    }

}
