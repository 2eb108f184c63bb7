/*
 * Serves HTTP endpoints that create, update, enable, disable and read top-level tenants, each
 * handing its input straight to TenantInfoService and wrapping what comes back in a ResponseModel.
 * Every handler has the same shape: on success it sets code E0 and success true, and on any
 * RuntimeException it logs the error with its stack trace and returns an E501 model carrying the
 * exception. Before returning tenants, the update and read handlers null out nested associations,
 * such as bucket info and domain lists, on the returned objects in place. That keeps this data out
 * of the response body.
 */
package com.torvevio.nebula.gateway.boot.controller;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.local.entity.BucketInfo;
import com.torvevio.nebula.gateway.local.entity.TenantDomain;
import com.torvevio.nebula.gateway.local.entity.TenantInfo;
import com.torvevio.nebula.gateway.local.service.TenantInfoService;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 顶级租户信息访问控制器
 * 
 */
@Api(value = "TenantInfoController", tags = { "" })
@RestController
@RequestMapping("/v1/gateway/tenantInfos")
public class TenantInfoController {

	@Autowired
	private TenantInfoService tenantInfoService;
	// Shared by the catch block of every handler.
	private static final Logger LOGGER = LoggerFactory.getLogger(TenantInfoController.class);

	@ApiOperation("创建租户信息，并且在创建成功后，返回新租户的基本描述信息")
	@PostMapping
	public ResponseModel create(@RequestBody TenantInfo tenantInfo) {
		try {
			TenantInfoVo tenantInfoVo = tenantInfoService.create(tenantInfo);
			ResponseModel responseModel = new ResponseModel();
			responseModel.setData(tenantInfoVo);
			responseModel.setResponseCode(ResponseCode.E0);
			responseModel.setSuccess(true);
			return responseModel;
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
			return responseModel;
		}
	}

	@ApiOperation("进行租户信息的修改，注意，并不是任何信息都能进行修改")
	@PatchMapping
	public ResponseModel update(@RequestBody TenantInfo tenantInfo) {
		try {
			TenantInfoVo tenantInfoVo = tenantInfoService.update(tenantInfo);
			ResponseModel responseModel = new ResponseModel();
			// 租户域名列表不进行返回
			tenantInfoVo.setTenantDomains(null);
			responseModel.setData(tenantInfoVo);
			responseModel.setResponseCode(ResponseCode.E0);
			responseModel.setSuccess(true);
			return responseModel;
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
			return responseModel;
		}
	}

	@ApiOperation("启用/有效指定的租户信息")
	@PostMapping("enable")
	public ResponseModel enable(@RequestParam("id") String id) {
		try {
			tenantInfoService.enable(id);

			ResponseModel responseModel = new ResponseModel();
			responseModel.setResponseCode(ResponseCode.E0);
			responseModel.setSuccess(true);
			return responseModel;
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
			return responseModel;
		}
	}

	@ApiOperation("禁用/失效指定的租户信息")
	@PostMapping("disable")
	public ResponseModel disable(@RequestParam("id") String id) {
		try {
			tenantInfoService.disable(id);

			ResponseModel responseModel = new ResponseModel();
			responseModel.setResponseCode(ResponseCode.E0);
			responseModel.setSuccess(true);
			return responseModel;
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
			return responseModel;
		}
	}

	@ApiOperation("查询当前所有的顶级租户信息（包括状态正常和异常的），并按照创建时间排序")
	@GetMapping("findAll")
	public ResponseModel findAll() {
		try {
			List<TenantInfo> tenantInfos = tenantInfoService.findAll();
			// A null or empty list skips the trimming and is returned as it is, still with success
			// true.
			if (!CollectionUtils.isEmpty(tenantInfos)) {
				for (TenantInfo tenantInfo : tenantInfos) {
					// Strips both bucket references and the domain list from each tenant in place,
					// so the listing leaves out bucket and domain data.
					tenantInfo.setPreviousBucketInfo(null);
					tenantInfo.setBucketInfo(null);
					tenantInfo.setTenantDomains(null);
				}
			}

			ResponseModel responseModel = new ResponseModel();
			responseModel.setData(tenantInfos);
			responseModel.setResponseCode(ResponseCode.E0);
			responseModel.setSuccess(true);
			return responseModel;
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
			return responseModel;
		}
	}

	@GetMapping("/findDetailsByTenantCode")
	public ResponseModel findDetailsByTenantCode(@RequestParam("tenantCode") String tenantCode) {
		try {
			TenantInfo tenantInfo = tenantInfoService.findDetailsByTenantCode(tenantCode);
			// Finding no tenant for the code is not treated as an error: data is null, but the
			// response still reports E0 and success true.
			if (tenantInfo != null) {
				tenantInfo.setPreviousBucketInfo(null);
				// Keeps the current bucket in the response but clears its boot, Nodejs and gateway
				// info references before returning it.
				BucketInfo bucketInfo = tenantInfo.getBucketInfo();
				if (bucketInfo != null) {
					bucketInfo.setBucketBoots(null);
					// 不允许返回Nodejs信息
					bucketInfo.setBucketNodejss(null);
					bucketInfo.setGatewayInfo(null);
				}
				List<TenantDomain> tenantDomains = tenantInfo.getTenantDomains();
				if (!CollectionUtils.isEmpty(tenantDomains)) {
					for (TenantDomain tenantDomain : tenantDomains) {
						// Clears each domain's tenant reference, so no tenant object is nested
						// under the tenant's domains in the serialized output.
						tenantDomain.setTenantInfo(null);
					}
				}
			}
			ResponseModel responseModel = new ResponseModel();
			responseModel.setData(tenantInfo);
			responseModel.setResponseCode(ResponseCode.E0);
			responseModel.setSuccess(true);
			return responseModel;
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
			return responseModel;
		}
	}

}
