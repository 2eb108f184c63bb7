/*
 * Exposes REST endpoints under /v1/gateway/bucketInfos that forward resource-bucket create,
 * update, enable, disable, delete and lookup requests to BucketInfoService. Each handler makes one
 * service call inside a try block, so a RuntimeException from the service is logged and turned
 * into an error ResponseModel instead of reaching the web layer. create, update and findAll hand
 * their result to the inherited BaseController builders. enable, disable, deleteById and the
 * failure path of findDetailsById assemble ResponseModel objects by hand. The controller holds no
 * state of its own beyond the injected service and logger.
 */
package com.torvevio.nebula.gateway.local.controller;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.local.service.BucketInfoService;
import com.torvevio.nebula.gateway.sdk.vo.BucketInfoVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 资源桶管理 服务类控制器
 */
@Api(value = "BucketInfoController", tags = {""})
@RestController
@RequestMapping(value = "/v1/gateway/bucketInfos")
public class BucketInfoController extends BaseController {

    @Autowired
    private BucketInfoService bucketInfoService;

    private static final Logger LOGGER = LoggerFactory.getLogger(BucketInfoController.class);

    // The body is taken as an untyped JSONObject, so field validation and mapping to BucketInfoVo
    // are left to the service; the caller receives the VO the service returns, not the posted
    // JSON.
    @PostMapping(value = "")
    public ResponseModel create(@RequestBody JSONObject bucketInfoObject) {
        try {
            BucketInfoVo result = bucketInfoService.create(bucketInfoObject);
            return buildHttpResult(result);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    // Mirrors create but routes the JSON to the service's update; the reply carries the VO the
    // service returns.
    @PatchMapping(value = "")
    public ResponseModel update(@RequestBody JSONObject bucketInfoObject) {
        try {
            BucketInfoVo result = bucketInfoService.update(bucketInfoObject);
            return buildHttpResult(result);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "启用/有效指定的资源桶信息")
    @PostMapping(value = "enable")
    public ResponseModel enable(@RequestParam("id") String id) {
        try {
            bucketInfoService.enable(id);
            // The success reply is built by hand with code E0 and success true and carries no
            // data, since enable returns nothing.
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            // On failure the reply gets the current epoch-millisecond time, null as its second
            // argument, code E501 and the exception, instead of the BaseController exception
            // builder that create and update use.
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

    @ApiOperation(value = "禁用/失效指定的资源桶信息")
    @PostMapping(value = "disable")
    public ResponseModel disable(@RequestParam("id") String id) {
        try {
            // Same flow as enable apart from the service call; both reply E0 with no payload.
            bucketInfoService.disable(id);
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

    @ApiOperation(value = "删除指定id对应的资源桶，如果这个资源桶没有关联租户信息就可以被删除")
    @PostMapping(value = "deleteById")
    public ResponseModel deleteById(@RequestParam("id") String id) {
        try {
            // Whether the bucket may be deleted is decided inside the service; a refusal that
            // surfaces as a RuntimeException comes back as the E501 reply below.
            bucketInfoService.deleteById(id);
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

    @GetMapping(value = "/findDetailsById")
    public ResponseModel findDetailsById(@RequestParam("bucketInfoId") String bucketInfoId) {
        try {
            BucketInfoVo bucketInfo = bucketInfoService.findDetailsById(bucketInfoId);
            // The extra "microService" argument names a property for buildHttpResultW to handle
            // alongside the VO; note that the request parameter here is bucketInfoId, not id as in
            // the other endpoints.
            return buildHttpResultW(bucketInfo, "microService");
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
            return responseModel;
        }
    }

    @GetMapping(value = "findAll")
    public ResponseModel findAll() {
        try {
            List<BucketInfoVo> results = bucketInfoService.findAll();
            // The list goes to buildHttpResult as it is, and failures use the inherited exception
            // builder, as in create and update.
            return buildHttpResult(results);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }
}
