/*
 * Exposes one GET endpoint that reloads gateway configuration while the process is running. It
 * calls refresh on the tenant info, gateway domain and tenant info flow services in that order,
 * and turns any RuntimeException into an E501 response instead of letting it propagate.
 */
package com.torvevio.nebula.gateway.boot.controller;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.sdk.service.GatewayDomainVoService;
import com.torvevio.nebula.gateway.sdk.service.TenantInfoFlowService;
import com.torvevio.nebula.gateway.sdk.service.TenantInfoVoService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ServerWebExchange;

/**
 * getway网关主配置刷新
 */
@Api(tags="gateway进程启动后通过触发接口刷新配置")
@RestController
@RequestMapping("/v1/gateway/refreshConfiguration")
public class RefreshConfigurationController {
	
	@Autowired
	private TenantInfoVoService tenantInfoVoService;
	
	@Autowired
	private GatewayDomainVoService gatewayDomainVoService;
	
	@Autowired
	private TenantInfoFlowService tenantInfoFlowService;

	@ApiOperation("触发刷新配置")
	@GetMapping("/trigger")
	public ResponseModel findUserPositionByUserName(ServerWebExchange exchange,
			ServerHttpRequest serverHttpRequest) {
		try {
			// The refreshes run one after another, so if one throws, the ones after it are skipped
			// while those already done stay refreshed.
			tenantInfoVoService.refresh();
			gatewayDomainVoService.refresh();
			tenantInfoFlowService.refresh();
			// On success a freshly constructed model is returned, with no data, code or success
			// flag set here.
			ResponseModel responseModel = new ResponseModel();
			return responseModel;
		} catch (RuntimeException e) {
			// The model is built from the current epoch milliseconds, a null argument, code E501
			// and the caught exception; nothing is logged here.
			ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
			return responseModel;
		}
	}
}
