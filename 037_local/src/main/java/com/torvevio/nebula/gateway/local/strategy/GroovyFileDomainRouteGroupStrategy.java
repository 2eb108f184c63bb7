/*
 * Derives a route group from the request. The tenant header is Base64-decoded into JSON naming a
 * tenant, which is looked up through TenantInfoVoService. If the request host is one of that
 * tenant's non-external domains, the first path segment becomes the group. strategy computes the
 * group and stores it in a thread-local, and route returns and clears it, so route must run on the
 * same thread after strategy returned true. Any failed check, or a thrown runtime exception, makes
 * strategy return false.
 */
package com.torvevio.nebula.gateway.local.strategy;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.gateway.sdk.service.TenantInfoVoService;
import com.torvevio.nebula.gateway.sdk.strategy.DomainRouteGroupStrategy;
import com.torvevio.nebula.gateway.sdk.vo.GatewayDomainVo;
import com.torvevio.nebula.gateway.sdk.vo.TenantDomainVo;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.stereotype.Component;
import org.springframework.util.Base64Utils;
import org.springframework.util.CollectionUtils;
import org.springframework.web.server.ServerWebExchange;

/**
 * 在路由层面进行拦截的分组策略实现类：根据请求头中的租户信息与请求域名判断是否为接口调用，
 * 是则以请求路径的第一段作为路由分组
 */
@Component("GroovyFileDomainRouteGroupStrategy")
public class GroovyFileDomainRouteGroupStrategy implements DomainRouteGroupStrategy {

	private final static Logger log = LoggerFactory.getLogger(GroovyFileDomainRouteGroupStrategy.class);

	/**
	 * 当前请求的groovy调用结果的线程变量
	 */
	private ThreadLocal<String> groovyInvokeResultLocal = new ThreadLocal<String>();

	@Autowired
	private TenantInfoVoService tenantInfoVoService;

	/**
	 * 自定义租户标识
	 */
	private final String TENANT = "tenant";

	public int sort() {
		return -1;
	}

	@Override
	public boolean strategy(ServerWebExchange exchange, GatewayDomainVo gatewayDomain) {
		ServerHttpRequest serverHttpRequest = exchange.getRequest();
		HttpHeaders headers = serverHttpRequest.getHeaders();

		String result = this.invokeOne(serverHttpRequest, headers);
		if (StringUtils.isBlank(result)) {
			return false;
		}
		groovyInvokeResultLocal.set(result);
		return true;
	}

	@Override
	public String route(ServerWebExchange exchange, GatewayDomainVo gatewayDomain) {
		try {
			// Gives null if strategy did not store a group on this thread.
			return groovyInvokeResultLocal.get();
		} finally {
			groovyInvokeResultLocal.remove();
		}
	}

	/**
	 * 分组计算入口
	 * 
	 * @param request 当前请求
	 * @param headers 当前请求的头信息
	 * @return 路由分组编码，不匹配时为null
	 */
	private String invokeOne(ServerHttpRequest request, HttpHeaders headers) {
		try {
			log.info("---开始执行Groovy脚本");
			List<String> tenantList = request.getHeaders().get(TENANT);
			if (CollectionUtils.isEmpty(tenantList)) {
				log.info("---头信息无tenant信息");
				return null;
			}
			String encodeTenant = tenantList.get(0);
			// Invalid Base64 throws IllegalArgumentException, which the catch below turns into
			// null.
			byte[] encodedBytes = Base64Utils.decodeFromString(encodeTenant);
			String decodeHeaders = new String(encodedBytes, StandardCharsets.UTF_8);
			TenantInfoVo headerTenantInfo = JSON.parseObject(decodeHeaders, TenantInfoVo.class);
			if (headerTenantInfo == null || StringUtils.isBlank(headerTenantInfo.getTenantCode())) {
				return null;
			}
			// 租户的域名信息以网关中登记的租户信息为准
			TenantInfoVo tenantInfoVo = this.tenantInfoVoService.findByTenantCode(headerTenantInfo.getTenantCode());
			if (tenantInfoVo == null) {
				return null;
			}
			Boolean isCallInterface = false;
			List<TenantDomainVo> tenantDomains = tenantInfoVo.getTenantDomains();
			if (CollectionUtils.isEmpty(tenantDomains)) {
				return null;
			}
			// 获取请求url
			String host = request.getURI().getHost();
			String url = request.getURI().getPath();

			// The loop does not stop at the first match. A null external flag throws when unboxed
			// and ends in the catch.
			for (TenantDomainVo tenantDomainVo : tenantDomains) {
				// 判断是否是接口
				if (StringUtils.equals(host, tenantDomainVo.getDomain()) && !tenantDomainVo.getExternal()) {
					isCallInterface = true;
				}
			}
			if (!isCallInterface) {
				return null;
			}
			// E.g. "/orders/list" splits into ["", "orders", "list"] and gives "orders". "/"
			// splits into an empty array and "" into [""], and both return null.
			String[] parts = url.split("/");
			if (parts.length < 2) {
				return null;
			}
			log.info("contains groupCode=" +parts[1]);
			return parts[1];

		} catch (RuntimeException e) {
			log.error("脚本执行异常 e：{}", e.getMessage(), e);
			e.printStackTrace();
			return null;
		}

	}

}
