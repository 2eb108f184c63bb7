/*
 * Provides one GET endpoint on the same /v1/gateway/tenantInfos base path as TenantInfoController,
 * which returns tenant VOs filtered by status. It reads the status from the reactive request's
 * query parameters, not from a bound argument, and passes it to TenantInfoVoService.findByState.
 * Service failures become E501 responses.
 */
package com.torvevio.nebula.gateway.local.controller;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.sdk.service.TenantInfoVoService;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.util.CollectionUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ServerWebExchange;

@Api(value = "TenantInfoVoController", tags = {""})
@RestController
@RequestMapping(value = "/v1/gateway/tenantInfos")
public class TenantInfoVoController {
    @Autowired
    private TenantInfoVoService tenantInfoVoService;

    private static final Logger LOGGER = LoggerFactory.getLogger(TenantInfoVoController.class);

    @ApiOperation(value = "根据租户状态查找,status 1：启用；0：禁用")
    @GetMapping(value = "findByState")
    public ResponseModel findByState(ServerWebExchange exchange, ServerHttpRequest serverHttpRequest) {
        // The get call returns null when there is no status parameter, and isEmpty below treats
        // that the same as an empty list.
        MultiValueMap<String, String> multiValueMap = serverHttpRequest.getQueryParams();
        List<String> statuses = multiValueMap.get("status");
        if (CollectionUtils.isEmpty(statuses)) {
            // With no status, a default ResponseModel is returned, and no code or success flag is
            // set here.
            return new ResponseModel();
        }
        // Only the first value is used, so ?status=1&status=0 queries status 1. parseInt sits
        // outside the try, so a value such as "abc" throws NumberFormatException past this method
        // instead of giving E501.
        Integer status = Integer.parseInt(statuses.get(0));
        try {
            // Only failures from the service call reach the catch below.
            List<TenantInfoVo> resutls = tenantInfoVoService.findByState(status);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(resutls);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(
                new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }
}
