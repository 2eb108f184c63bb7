/*
 * Exposes REST endpoints under /v1/gateway/gatewayInfos that create, update and list gateway
 * records through GatewayInfoService. Every handler makes one service call and returns a
 * ResponseModel with E0 and success true. Any RuntimeException is logged and turned into a
 * ResponseModel with the current time, null data, E501 and the exception. Update and findAll set
 * bucketInfos to null on the returned gateways so that responses carry only their basic fields,
 * while create returns the service result untouched.
 */
package com.torvevio.nebula.gateway.boot.controller;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.local.entity.GatewayInfo;
import com.torvevio.nebula.gateway.local.service.GatewayInfoService;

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
import org.springframework.web.bind.annotation.RestController;

/**
 * 网关注册的基本情况 前端控制器
 *
 */
@Api(value = "GatewayInfoController", tags = {""})
@RestController
@RequestMapping("/v1/gateway/gatewayInfos")
public class GatewayInfoController {

    @Autowired
    private GatewayInfoService gatewayInfoService;
    private static final Logger LOGGER = LoggerFactory.getLogger(GatewayInfoController.class);

    @ApiOperation("创建新的网关信息，只有基本信息")
    @PostMapping
    public ResponseModel create(@RequestBody GatewayInfo gatewayInfo) {
        try {
            // The created gateway is returned as the service gives it, without clearing
            // bucketInfos.
            GatewayInfo currentGatewayInfo = this.gatewayInfoService.create(gatewayInfo);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(currentGatewayInfo);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501,e);
            return responseModel;
        }
    }
    @ApiOperation("修改网关信息，只有一部分基本信息可以修改")
    @PatchMapping
    public ResponseModel update(@RequestBody GatewayInfo gatewayInfo) {
        try {
            // The service decides which fields of the incoming gateway are applied. This handler
            // only shapes the response.
            GatewayInfo currentGatewayInfo = this.gatewayInfoService.update(gatewayInfo);
            ResponseModel responseModel = new ResponseModel();
            // Setting bucketInfos to null drops the associated buckets from the response. A null
            // return from update throws a NullPointerException here, which the catch block below
            // turns into E501.
            currentGatewayInfo.setBucketInfos(null);
            responseModel.setData(currentGatewayInfo);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501,e);
            return responseModel;
        }
    }

    @ApiOperation("查询目前可用的网关信息（只包括基本信息）")
    @GetMapping("/findAll")
    public ResponseModel findAll() {
        try {
            List<GatewayInfo> gatewayInfos = this.gatewayInfoService.findAll();
            // A null or empty list skips the loop and is returned as data with success true.
            if (!CollectionUtils.isEmpty(gatewayInfos)) {
                for (GatewayInfo gatewayInfo : gatewayInfos) {
                    // Each gateway in the list is modified in place, so every element of the
                    // response carries no bucketInfos.
                    gatewayInfo.setBucketInfos(null);
                }
            }
            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(gatewayInfos);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501,e);
            return responseModel;
        }
    }
}
