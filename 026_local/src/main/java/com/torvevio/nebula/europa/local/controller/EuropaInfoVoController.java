/*
 * Exposes HTTP endpoints to create, update, enable, disable, delete and look up query-engine
 * definitions, delegating every operation to the injected EuropaInfoVoService. Each handler
 * follows the same pattern: call the service, wrap the outcome with a builder inherited from
 * BaseController, and on any RuntimeException log it and return the exception-based response
 * instead of letting it propagate. Lookup by code is scoped to the tenant taken from the current
 * request context, and the condition search pages through Spring Data's Pageable.
 */
package com.torvevio.nebula.europa.local.controller;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.sdk.dto.EuropaInfoDto;
import com.torvevio.nebula.europa.sdk.service.EuropaInfoVoService;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据查询引擎（）管理 Controller
 */
@Api(value = "EuropaInfoVoController", tags = {"数据查询引擎（）管理相关的http接口调用"})
@RestController
@RequestMapping(value = "/v1/europa/europaInfos")
public class EuropaInfoVoController extends BaseController {
    // Injection is required here, so the application context fails to start if no
    // EuropaInfoVoService bean exists.
    @Autowired
    private EuropaInfoVoService europaInfoVoService;

    private static final Logger LOGGER = LoggerFactory.getLogger(EuropaInfoVoController.class);

    @ApiOperation(value = "创建一个新的数据查询引擎")
    @RequestMapping(value = "", method = RequestMethod.POST)
    public ResponseModel create(@RequestBody JSONObject content) {
        try {
            // The raw JSON body goes to the service untouched, so field checks and mapping happen
            // there, and the view object the service returns is what the client receives.
            EuropaInfoVo europaInfoVo = europaInfoVoService.create(content);
            return this.buildHttpResultW(europaInfoVo);
        } catch (RuntimeException e) {
            // Only RuntimeException is caught; the full stack trace is logged before the error
            // becomes a response, so the exception never leaves the handler.
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "修改一个已有的数据查询引擎")
    @RequestMapping(value = "", method = RequestMethod.PATCH)
    public ResponseModel update(@RequestBody JSONObject content) {
        try {
            // Update takes the same JSON shape as create, and the URL carries no id, so the
            // service decides which record changes from the body alone.
            EuropaInfoVo europaInfoVo = europaInfoVoService.update(content);
            return this.buildHttpResultW(europaInfoVo);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "重新启用某一个指定的数据查询引擎")
    @RequestMapping(value = "/enable", method = RequestMethod.POST)
    public ResponseModel enable(@RequestParam(name = "id") String id) {
        try {
            europaInfoVoService.enable(id);
            // Enable, disable and delete build no payload, so a caller detects success only by the
            // absence of an error response.
            return this.buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "禁用某一个指定的数据查询引擎")
    @RequestMapping(value = "/disable", method = RequestMethod.POST)
    public ResponseModel disable(@RequestParam(name = "id") String id) {
        try {
            europaInfoVoService.disable(id);
            return this.buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "物理删除某一个指定的数据查询引擎")
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    public ResponseModel delete(@RequestParam(name = "id") String id) {
        try {
            europaInfoVoService.delete(id);
            return this.buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "按照二级租户信息、数据视图基本信息的业务编号，查询执行的数据视图和他所有的关联信息")
    @RequestMapping(value = "/findByCode", method = RequestMethod.GET)
    public ResponseModel findByCode(@RequestParam(name = "code") String code) {
        try {
            // The tenant comes from the current request context rather than a parameter, so the
            // same code under two tenants resolves to different records; whatever the service
            // returns, null included, is passed straight to the builder.
            String tenantCode = TenantUtils.getTenantCode();
            EuropaInfoVo europaInfo = europaInfoVoService.findByTenantCodeAndCode(tenantCode, code);
            return this.buildHttpResult(europaInfo);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    /**
     * 根据条件，进行一个简单的分页查询
     *
     * @param pageable 分页信息
     * @param europaInfoDto 查询条件
     * @return 即可得到分页的结果信息
     */
    @ApiOperation("进行简单的数据视图分页查询")
    @GetMapping("/findByConditions")
    public ResponseModel findByConditions(@ApiParam("分页参数") @PageableDefault(size = 50) Pageable pageable, EuropaInfoDto europaInfoDto) {
        try {
            // The DTO has no @RequestBody, so Spring binds it from query parameters; unset fields
            // arrive null and their filtering is left to the service. Without page parameters
            // Spring supplies page 0 with 50 rows.
            Page<EuropaInfoVo> resutls = europaInfoVoService.findByConditions(pageable, europaInfoDto);
            return this.buildHttpResultW(resutls);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }
}
