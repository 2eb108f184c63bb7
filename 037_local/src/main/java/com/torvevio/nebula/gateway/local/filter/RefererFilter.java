/*
 * Checks the Referer header of non-GET requests aimed at the system's own domains, and lets
 * everything else pass unchanged. filter works through a fixed sequence: the host whitelist or the
 * global switch, the load-balancer domain lookup, the request method, and the internal domain
 * table. It then checks the Referer itself, which passes either by a configured prefix
 * (matchRefererWhiteItem) or because its host is a known external or internal domain. Every
 * refusal goes through write403, which gives a 403 with an empty body and stops the chain.
 */
package com.torvevio.nebula.gateway.local.filter;

import com.torvevio.nebula.gateway.sdk.service.GatewayDomainVoService;
import com.torvevio.nebula.gateway.sdk.vo.GatewayDomainVo;

import java.net.URI;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Referer 校验全局过滤器
 */
@Component
public class RefererFilter extends AbstractFilter implements GlobalFilter, Ordered {

    private static final Logger log = LoggerFactory.getLogger(RefererFilter.class);

    @Autowired
    private GatewayDomainVoService gatewayDomainVoService;

    /**
     * referer 请求行白名单
     */
    @Value("${gateway.whitelist.referer:}")
    private String[] refererWhitelist;

    /**
     * 忽略referer拦截
     */
    @Value("${gateway.whitelist.ignoreRefererValidate:false}")
    private boolean ignoreRefererValidate;

    /**
     * Lower order values run earlier, so at -5 this check comes before TenantStatusFilter at -2.
     */
    @Override
    public int getOrder() {
        return -5;
    }

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        ServerHttpRequest serverHttpRequest = exchange.getRequest();
        URI sourceUrl = serverHttpRequest.getURI();
        log.debug("sourceUrl = " + sourceUrl);
        String hostName = sourceUrl.getHost();

        //第二步：如果hostName在白名单中，就表示不受限制，直接放行
        if (StringUtils.isNotBlank(super.matchWhitelist(hostName)) || ignoreRefererValidate) {
            // A non-blank whitelist match, or ignoreRefererValidate set to true, skips every later
            // check, including the domain lookups.
            return chain.filter(exchange);
        }
        //第三步：判断该域名是否在系统的内部域名选项中
        GatewayDomainVo gatewayDomain = existInLoadBalancerDomain(hostName);
        //第四步：如果hostName不再系统的内部域名中，也表示不受限制，直接放行
        if (gatewayDomain == null) {
            // Hosts unknown to the load-balancer domain lookup are outside the scope of this
            // filter.
            return chain.filter(exchange);
        }
        //第五步，此时请求的hostName确定为系统内部系统了，只有get请求直接放行，其它请求得严管
        HttpMethod httpMethod = serverHttpRequest.getMethod();
        // Only GET passes on its method alone; HEAD, OPTIONS, POST and all other methods go on to
        // the Referer checks.
        if (httpMethod == HttpMethod.GET) {
            return chain.filter(exchange);
        }
        log.debug("hostName = " + hostName);
        //第六步：再次通过系统的内部域名表进行再次匹配，如果没有匹配上的，则返回403错误
        gatewayDomain = gatewayDomainVoService.findByInternalDomain(hostName);
        // A host found by the load-balancer lookup is still refused here unless it is also found
        // as an internal domain.
        if (gatewayDomain == null) {
            DataBuffer buffer = write403(exchange);
            return exchange.getResponse().writeWith(Flux.just(buffer));
        }
        //上面各个干扰全部清除，正式开始工作了......
        log.debug("正在进行referer信息监测=====");
        HttpHeaders httpHeaders = serverHttpRequest.getHeaders();
        List<String> referers = httpHeaders.get(HttpHeaders.REFERER);
        log.debug("referers is empty = " + CollectionUtils.isEmpty(referers));
        //是否存在referer请求头，如果不存在，则返回错误
        if (CollectionUtils.isEmpty(referers)) {
            DataBuffer buffer = write403(exchange);
            return exchange.getResponse().writeWith(Flux.just(buffer));
        }
        //判断referer值是否为空，如果为空，也返回错误
        String referer = referers.get(0);
        // Only the first Referer value is examined; any later values of a repeated header are
        // ignored.
        if (StringUtils.isBlank(referer)) {
            DataBuffer buffer = write403(exchange);
            return exchange.getResponse().writeWith(Flux.just(buffer));
        }
        // A configured prefix match passes at once, before the Referer is parsed, so whitelisted
        // values need not be valid URIs.
        if (refererWhitelist != null && refererWhitelist.length > 0) {
            for (String refererWhiteItem : refererWhitelist) {
                log.debug("referer = " + referer + " ， refererWhiteItem = " + refererWhiteItem);
                if (matchRefererWhiteItem(referer, refererWhiteItem)) {
                    return chain.filter(exchange);
                }
            }
        }
        //URI化，如果转化失败，表示referer是无效的
        URI refUri;
        // URI.create throws IllegalArgumentException for text that breaks URI syntax, such as an
        // unencoded space; that case becomes null and is refused just below.
        try {
            refUri = URI.create(referer);
        } catch (IllegalArgumentException e) {
            refUri = null;
        }
        if (refUri == null) {
            DataBuffer buffer = write403(exchange);
            return exchange.getResponse().writeWith(Flux.just(buffer));
        }
        // The host here comes from the Referer, not from the request, so a non-GET request to an
        // internal domain passes when it comes from a page on any domain the table knows, external
        // or internal.
        String refHostName = refUri.getHost();
        //再次在系统的内部/外部域名表中查找该referer，如果找不到，返回错误
        if (gatewayDomainVoService.findByExternalDomain(refHostName) == null && gatewayDomainVoService.findByInternalDomain(refHostName) == null) {
            DataBuffer buffer = write403(exchange);
            return exchange.getResponse().writeWith(Flux.just(buffer));
        }
        return chain.filter(exchange);
    }

    private boolean matchRefererWhiteItem(String referer, String refererWhiteItem) {
        if (refererWhiteItem == null || !StringUtils.startsWith(referer, refererWhiteItem)) {
            return false;
        }
        if (referer.length() == refererWhiteItem.length()) {
            return true;
        }
        // Without "://" the authority is taken to start at index 0, so an item such as a.com is
        // searched for a '/' from its first character.
        int schemeEnd = refererWhiteItem.indexOf("://");
        int authorityStart = schemeEnd == -1 ? 0 : schemeEnd + 3;
        if (refererWhiteItem.indexOf('/', authorityStart) != -1) {
            return true;
        }
        // The index is in range: startsWith held and the lengths differ, so referer is longer than
        // the item.
        char next = referer.charAt(refererWhiteItem.length());
        return next == '/' || next == '?' || next == '#' || next == ':';
    }

    /**
     * Sets status 403 and returns an empty buffer; callers pass it to writeWith, which completes
     * the response without calling the chain.
     */
    private DataBuffer write403(ServerWebExchange exchange) {
        ServerHttpResponse serverHttpResponse = exchange.getResponse();
        serverHttpResponse.setStatusCode(HttpStatus.FORBIDDEN);
        DataBuffer buffer = exchange.getResponse().bufferFactory().wrap("".getBytes());
        return buffer;
    }


}
