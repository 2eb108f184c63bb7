/*
 * Offers a single POST endpoint that removes the tenant domain records matching a given domain
 * string through TenantDomainService. The outcome comes back as a ResponseModel: E0 on success, or
 * E501 with the logged exception when the service throws a RuntimeException.
 */
package com.torvevio.nebula.gateway.boot.controller;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.local.service.TenantDomainService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 顶级租户域名信息访问控制器
 * 
 */
@Api(value = "TenantDomainController", tags = { "" })
@RestController
@RequestMapping("/v1/gateway/domains")
public class TenantDomainController {

	@Autowired
	private TenantDomainService tenantDomainService;
	// Used only in the failure path, to record the exception together with its stack trace.
	private static final Logger LOGGER = LoggerFactory.getLogger(TenantDomainController.class);

	@ApiOperation("按照域名信息进行删除(真删除)")
	@PostMapping("deleteByDomain")
	public ResponseModel deleteByDomain(@RequestParam("domain") String domain) {
		try {
			tenantDomainService.deleteByDomain(domain);

			// On success the response carries E0 and success true but no data.
			ResponseModel responseModel = new ResponseModel();
			responseModel.setResponseCode(ResponseCode.E0);
			responseModel.setSuccess(true);
			return responseModel;
		} catch (RuntimeException e) {
			// Logs the message and stack trace before the failure is turned into an E501 response
			// that carries the exception.
			LOGGER.error(e.getMessage(), e);
			ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
			return responseModel;
		}
	}

}
