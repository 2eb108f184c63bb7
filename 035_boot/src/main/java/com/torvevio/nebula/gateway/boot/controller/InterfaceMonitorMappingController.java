/*
 * Exposes REST endpoints under /v1/gateway/interfaceMonitors to create, update, delete and fetch
 * interface call log mappings, plus a paged, filtered search. findByConditions reads the raw query
 * parameters instead of binding a model, builds a Pageable with buildPageable and a filter DTO
 * with buildCondition, and passes both to InterfaceMonitorMappingService. The resulting Page
 * becomes the response data. Every handler wraps its single service call in the same pattern: on
 * success it sets E0 and success true on the response. On a RuntimeException it logs the error and
 * returns a ResponseModel with the current time, null data, E501 and the exception.
 */
package com.torvevio.nebula.gateway.boot.controller;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.local.dto.InterfaceMonitorMappingDto;
import com.torvevio.nebula.gateway.local.entity.InterfaceMonitorMapping;
import com.torvevio.nebula.gateway.local.service.InterfaceMonitorMappingService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.util.CollectionUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ServerWebExchange;

/**
 * <p>
 * 前端控制器
 * </p>
 *
 */
@Api(value = "InterfaceMonitorMappingController", tags = {""})
@RestController
@RequestMapping("/v1/gateway/interfaceMonitors")
public class InterfaceMonitorMappingController {

    @Autowired
    private InterfaceMonitorMappingService interfaceMonitorMappingService;
    private static final Logger LOGGER = LoggerFactory.getLogger(InterfaceMonitorMappingController.class);

    @ApiOperation("新创建一个接口调用日志映射信息")
    @PostMapping
    public ResponseModel create(@RequestBody InterfaceMonitorMapping entity) {
        try {
            // The saved mapping comes back as response data unmodified.
            InterfaceMonitorMapping result = this.interfaceMonitorMappingService.create(entity);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setData(result);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501,e);
            return responseModel;
        }
    }

    @ApiOperation("修改一个已有的接口调用日志映射信息")
    @PatchMapping
    public ResponseModel update(@RequestBody InterfaceMonitorMapping entity) {
        try {
            InterfaceMonitorMapping result = this.interfaceMonitorMappingService.update(entity);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setData(result);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501,e);
            return responseModel;
        }
    }

    @ApiOperation("删除指定的接口映射信息")
    @PostMapping("deleteById")
    public ResponseModel delete(@RequestParam("id") String id) {
        try {
            // Unlike the other handlers, the success response for delete sets only the success
            // flag and no response code or data.
            this.interfaceMonitorMappingService.delete(id);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501,e);
            return responseModel;
        }
    }

    @ApiOperation("按照编号进行详细信息查询")
    @GetMapping("findById")
    public ResponseModel findById(@RequestParam("id") String id) {
        try {
            // When no mapping matches, the data is whatever the service returns for a missing id,
            // and the call still reports E0.
            InterfaceMonitorMapping interfaceMonitorMapping = this.interfaceMonitorMappingService.findById(id);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(interfaceMonitorMapping);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501,e);
            return responseModel;
        }
    }

    @ApiOperation("专为接口日志映射分页查询准备")
    @GetMapping("findByConditions")
    public ResponseModel findByConditions(ServerWebExchange exchange, ServerHttpRequest serverHttpRequest) {
        try {
            // Query parameters arrive as a multi-value map, so the builders below take only the
            // first value of each key.
            MultiValueMap<String, String> multiValueMap = serverHttpRequest.getQueryParams();
            // Building the Pageable first means a malformed page or size fails before any filter
            // parsing or service call, and still ends in E501.
            Pageable pageable = this.buildPageable(multiValueMap);
            InterfaceMonitorMappingDto condition = this.buildCondition(multiValueMap);
            Page<InterfaceMonitorMapping> interfaceMonitorMappings = this.interfaceMonitorMappingService.findByConditions(pageable, condition);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setData(interfaceMonitorMappings);
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501,e);
            return responseModel;
        }
    }

    // Copies each supported filter parameter into the DTO, taking the first value only. For
    // example, ?tenantCode=a&tenantCode=b sets tenantCode to "a". A parameter that is absent or
    // has no values leaves its field at the DTO default, so the service sees no filter for it.
    private InterfaceMonitorMappingDto buildCondition(MultiValueMap<String, String> multiValueMap) {
        InterfaceMonitorMappingDto interfaceMonitorMapping = new InterfaceMonitorMappingDto();
        // tenantCode
        List<String> tenantCodeList = multiValueMap.get("tenantCode");
        if (!CollectionUtils.isEmpty(tenantCodeList)) {
            interfaceMonitorMapping.setTenantCode(tenantCodeList.get(0));
        }
        // bucketCode
        List<String> bucketCodeList = multiValueMap.get("bucketCode");
        if (!CollectionUtils.isEmpty(bucketCodeList)) {
            interfaceMonitorMapping.setBucketCode(bucketCodeList.get(0));
        }
        // groupCode
        List<String> groupCodeList = multiValueMap.get("groupCode");
        if (!CollectionUtils.isEmpty(groupCodeList)) {
            interfaceMonitorMapping.setGroupCode(groupCodeList.get(0));
        }
        // invokeType
        List<String> invokeTypeList = multiValueMap.get("invokeType");
        if (!CollectionUtils.isEmpty(invokeTypeList)) {
            // invokeType is the only numeric filter. Integer.parseInt throws NumberFormatException
            // for input such as invokeType=abc or an empty value, and findByConditions catches
            // that as a RuntimeException and answers E501.
            interfaceMonitorMapping.setInvokeType(Integer.parseInt(invokeTypeList.get(0)));
        }
        // sourceDomain
        List<String> sourceDomainList = multiValueMap.get("sourceDomain");
        if (!CollectionUtils.isEmpty(sourceDomainList)) {
            interfaceMonitorMapping.setSourceDomain(sourceDomainList.get(0));
        }
        // targetDomain
        List<String> targetDomainList = multiValueMap.get("targetDomain");
        if (!CollectionUtils.isEmpty(targetDomainList)) {
            interfaceMonitorMapping.setTargetDomain(targetDomainList.get(0));
        }
        return interfaceMonitorMapping;
    }

    // Turns page and size parameters into an unsorted PageRequest, with a zero-based page that
    // defaults to 0 and a size that defaults to 20. For example, ?page=2&size=10 selects rows 20
    // to 29. A non-numeric value throws NumberFormatException. PageRequest.of throws
    // IllegalArgumentException for a negative page or a size below 1. Both surface as E501 through
    // the caller's catch.
    private Pageable buildPageable(MultiValueMap<String, String> multiValueMap) {
        List<String> pageList = multiValueMap.get("page");
        Integer page = null;
        if (!CollectionUtils.isEmpty(pageList)) {
            page = Integer.parseInt(pageList.get(0));
        } else {
            page = 0;
        }
        List<String> sizeList = multiValueMap.get("size");
        Integer size = null;
        if (!CollectionUtils.isEmpty(sizeList)) {
            size = Integer.parseInt(sizeList.get(0));
        } else {
            size = 20;
        }
        // No Sort is supplied, so the order of rows within a page is left to the service and its
        // query.
        return PageRequest.of(page, size);
    }
}
