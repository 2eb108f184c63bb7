/*
 * Global gateway filter that picks the backend node for a request on a known gateway domain. It
 * looks up the domain by host name and picks a route group, through the sorted group strategies
 * when group routing is on. If that group has no nodes it falls back to the default group, then
 * picks one node by round-robin or at random. It rewrites the request URL attribute to that node's
 * protocol, IP and port, keeping the path and query. Round-robin counters are shared across
 * requests in a concurrent map keyed by host and group.
 */
package com.torvevio.nebula.gateway.local.filter;

import com.torvevio.nebula.gateway.local.config.GatewayProperties;
import com.torvevio.nebula.gateway.local.filter.bean.FilterOrder;
import com.torvevio.nebula.gateway.sdk.strategy.DomainRouteGroupStrategy;
import com.torvevio.nebula.gateway.sdk.vo.GatewayDomainVo;
import com.torvevio.nebula.gateway.sdk.vo.GatewayRouteNodeVo;
import com.google.common.collect.Maps;

import java.net.URI;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.cloud.gateway.support.ServerWebExchangeUtils;
import org.springframework.core.Ordered;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * @description LoadBalancerFilter 按照请求域名找到租户的路由节点，选出一个后端节点，
 * 并将请求地址改写为该节点的地址（协议、IP、端口取自节点，路径、查询参数取自原请求）
 */
@Component
public class LoadBalancerFilter extends AbstractFilter implements GlobalFilter, Ordered {

    /**
     * Logs missing route nodes at warn level and each rewritten route at debug level.
     */
    private static final Logger log = LoggerFactory.getLogger(LoadBalancerFilter.class);

    /**
     * 轮询负载规则的名称，其它规则名称按随机选择节点
     */
    private static final String ROUND_RULE = "round";

    @Autowired
    private GatewayProperties gatewayProperties;

    /**
     * Optional, so this field is null when no strategy beans exist.
     */
    @Autowired(required = false)
    private List<DomainRouteGroupStrategy> domainRouteGroupStrategies;

    /**
     * 域名 + 分组 的轮询计数
     */
    private Map<String, AtomicInteger> roundCounters = Maps.newConcurrentMap();

    /**
     * The strategies are put in their sort order once, not on every request.
     */
    @PostConstruct
    public void sortDomainRouteGroupStrategies() {
        // Runs once after injection; later requests walk the stored list in ascending sort value
        // without sorting again.
        if (domainRouteGroupStrategies != null) {
            domainRouteGroupStrategies = domainRouteGroupStrategies.stream()
                    .sorted(Comparator.comparingInt(DomainRouteGroupStrategy::sort)).collect(Collectors.toList());
        }
    }

    @Override
    public int getOrder() {
        // After RouteToRequestUrlFilter (10000) has set the route's URL, which this filter replaces.
        return FilterOrder.LoadBalancerFilter;
    }

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        // The host name is the only key used to find the domain's nodes.
        URI sourceUri = exchange.getRequest().getURI();
        String hostName = sourceUri.getHost();
        // 不在网关域名中（白名单或者未知域名）的请求不做改写，未知域名由NotFoundFilter返回404
        GatewayDomainVo gatewayDomain = existInLoadBalancerDomain(hostName);
        // Null means the host is not a load-balanced domain, so the request passes on unchanged.
        if (gatewayDomain == null) {
            return chain.filter(exchange);
        }
        Map<String, List<GatewayRouteNodeVo>> gatewayRouteNodes = gatewayDomain.getGatewayRouteNodes();
        String groupCode = this.routeGroup(exchange, gatewayDomain);
        // A domain with no node map gives null here and goes straight to the 503 below.
        List<GatewayRouteNodeVo> nodes = gatewayRouteNodes == null ? null : gatewayRouteNodes.get(groupCode);
        // 指定分组没有节点时，使用默认分组的节点
        if (CollectionUtils.isEmpty(nodes) && gatewayRouteNodes != null) {
            // Also reached when the chosen group was already the default; the lookup then simply
            // repeats.
            groupCode = DomainRouteGroupStrategy.DEFAULT_GROUP_CODE;
            nodes = gatewayRouteNodes.get(groupCode);
        }
        // No nodes in the chosen or default group ends the exchange with an empty 503 body and
        // skips the rest of the chain.
        if (CollectionUtils.isEmpty(nodes)) {
            log.warn("no route node for domain {} (group {})", hostName, groupCode);
            DataBuffer buffer = write503(exchange);
            return exchange.getResponse().writeWith(Flux.just(buffer));
        }
        // The key joins host and group, such as "shop|gray", so each pair keeps its own
        // round-robin position.
        GatewayRouteNodeVo node = this.selectNode(StringUtils.join(hostName, "|", groupCode), nodes);
        URI targetUri = super.toTargetUri(sourceUri, node.getAgreement(), node.getPort(), node.getIp());
        log.debug("request {} routed to {}", sourceUri, targetUri);
        // Overwrites the URL that the earlier routing step set, so the downstream routing filter
        // sends the request to the chosen node.
        exchange.getAttributes().put(ServerWebExchangeUtils.GATEWAY_REQUEST_URL_ATTR, targetUri);
        return chain.filter(exchange);
    }

    /**
     * 开启分组路由（gateway.balanceGroupRoute）时，按sort顺序取第一个适用的分组策略给出的分组；否则为默认分组
     */
    private String routeGroup(ServerWebExchange exchange, GatewayDomainVo gatewayDomain) {
        // Boolean.TRUE.equals treats a missing setting as off, and the default group is used.
        if (!Boolean.TRUE.equals(gatewayProperties.getBalanceGroupRoute()) || CollectionUtils.isEmpty(domainRouteGroupStrategies)) {
            return DomainRouteGroupStrategy.DEFAULT_GROUP_CODE;
        }
        for (DomainRouteGroupStrategy strategy : domainRouteGroupStrategies) {
            // The first strategy that claims the exchange decides; later strategies are not asked,
            // even when this one returns a blank group.
            if (strategy.strategy(exchange, gatewayDomain)) {
                String groupCode = strategy.route(exchange, gatewayDomain);
                return StringUtils.isBlank(groupCode) ? DomainRouteGroupStrategy.DEFAULT_GROUP_CODE : groupCode;
            }
        }
        return DomainRouteGroupStrategy.DEFAULT_GROUP_CODE;
    }

    /**
     * 按照gateway.defaultLoadBalanceRule选择节点：round为轮询，其它为随机
     */
    private GatewayRouteNodeVo selectNode(String key, List<GatewayRouteNodeVo> nodes) {
        // A single node is returned without touching a counter or the random source.
        if (nodes.size() == 1) {
            return nodes.get(0);
        }
        int index;
        if (StringUtils.equalsIgnoreCase(ROUND_RULE, gatewayProperties.getDefaultLoadBalanceRule())) {
            AtomicInteger counter = roundCounters.computeIfAbsent(key, k -> new AtomicInteger());
            // floorMod keeps the index in range even after the counter wraps past
            // Integer.MAX_VALUE to negative numbers. With 3 nodes, counts 0, 1, 2, 3 give indexes
            // 0, 1, 2, 0. If the list shrinks, the index still fits the new size.
            index = Math.floorMod(counter.getAndIncrement(), nodes.size());
        } else {
            index = ThreadLocalRandom.current().nextInt(nodes.size());
        }
        return nodes.get(index);
    }

    private DataBuffer write503(ServerWebExchange exchange) {
        ServerHttpResponse serverHttpResponse = exchange.getResponse();
        serverHttpResponse.setStatusCode(HttpStatus.SERVICE_UNAVAILABLE);
        // Wraps an empty byte array, so the 503 response has no body.
        DataBuffer buffer = exchange.getResponse().bufferFactory().wrap("".getBytes());
        return buffer;
    }
}
