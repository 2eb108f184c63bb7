/*
 * Adds and removes tenant domain records under /v1/gateway/domains and, after each change, reloads
 * the tenant information cache through TenantInfoVoService. Both handlers take the same steps in
 * order: change the record through TenantDomainService, build an E0 success reply, refresh the
 * cache, then return. The refresh runs inside the same try block, so a RuntimeException from it
 * yields an E501 reply even though the record change has already been made.
 */
package com.torvevio.nebula.gateway.local.controller;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.local.entity.TenantDomain;
import com.torvevio.nebula.gateway.local.service.TenantDomainService;
import com.torvevio.nebula.gateway.sdk.service.TenantInfoVoService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "TenantDomainController", tags = {""})
@RestController
@RequestMapping(value = "/v1/gateway/domains")
public class TenantDomainController {

    @Autowired
    private TenantDomainService tenantDomainService;
    // Used only to refresh the tenant cache after a domain change.
    @Autowired
    private TenantInfoVoService tenantInfoVoService;

    private static final Logger LOGGER = LoggerFactory.getLogger(TenantDomainController.class);

    @ApiOperation(value = "按照域名信息进行删除(真删除)")
    @PostMapping(value = "")
    public ResponseModel create(@RequestBody TenantDomain tenantDomain) {
        try {
            // The posted TenantDomain is handed to the service unchanged; a rejection that
            // surfaces as a RuntimeException ends in the E501 reply below.
            tenantDomainService.create(tenantDomain);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            //刷新所有的租户信息缓存
            tenantInfoVoService.refresh();
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            // Failure replies carry a timestamp, null data, code E501 and the exception, the same
            // shape as the hand-built errors in the other controllers.
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

    @ApiOperation(value = "按照域名信息进行删除(真删除)")
    @PostMapping(value = "deleteByDomain")
    public ResponseModel deleteByDomain(@RequestParam("domain") String domain) {
        try {
            // The record is matched by its domain string, not by an id.
            tenantDomainService.deleteByDomain(domain);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            //刷新所有的租户信息缓存
            tenantInfoVoService.refresh();
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

}
