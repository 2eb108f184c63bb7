package com.torvevio.nebula.gateway.sdk.service;

import com.torvevio.nebula.gateway.sdk.vo.GatewayDomainVo;

import org.springframework.web.server.ServerWebExchange;

/**
 * clear() discards the cached Groovy command results; invoke() receives the whole exchange plus
 * domain information.
 */
public interface GroovyInvokeCachedService {
    /**
     * 清除调用groovy动态命令的缓存
     */
    void clear();

    /**
     * 调用groovy动态命令
     *
     * @param request HTTP请求信息
     * @param domainVo 当前域名包含的信息
     * @return 调用结果
     */
    String invoke(ServerWebExchange request, GatewayDomainVo domainVo);
}
