/*
 * Catch-all route-group strategy: strategy always returns true for every exchange and domain,
 * route always returns the group "default", and sort returns Integer.MAX_VALUE, the largest value
 * any strategy can report.
 */
package com.torvevio.nebula.gateway.local.strategy;

import com.torvevio.nebula.gateway.sdk.strategy.DomainRouteGroupStrategy;
import com.torvevio.nebula.gateway.sdk.vo.GatewayDomainVo;

import org.springframework.stereotype.Component;
import org.springframework.web.server.ServerWebExchange;

/**
 * 默认系统所使用的域名路由分组策略定制类，该类总是返回true，即是最后一道决策栈，且返回default字符串，表示匹配任何的系统操作
 */
@Component("DefaultDomainRouteGroupStrategy")
public class DefaultDomainRouteGroupStrategy implements DomainRouteGroupStrategy {

	public int sort() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean strategy(ServerWebExchange exchange, GatewayDomainVo gatewayDomain) {
		return true;
	}

	@Override
	public String route(ServerWebExchange exchange, GatewayDomainVo gatewayDomain) {
		return "default";
	}

}
