/*
 * Serves paged searches of data-authority settings at /v1/mars/authority/findByConditions, sharing
 * its URL prefix with MarsAuthorityController. Paging and filter input go straight to
 * MarsAuthorityQueryService. Any RuntimeException from the service is logged and converted into an
 * exception response instead of being thrown to the framework.
 */
package com.torvevio.nebula.mars.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.local.service.MarsAuthorityQueryService;
import com.torvevio.nebula.mars.local.vo.MarsAuthorityQueryVo;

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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据权限定义 - 分页查询<br/>
 * 专为数据权限设定信息的分页查询准备
 *
 */
@Api(value = "MarsAuthorityQueryController", tags = { "专为数据权限分页查询准备" })
@RestController
@RequestMapping(value = "/v1/mars/authority")
public class MarsAuthorityQueryController extends BaseController {
    // A local query service from mars.local.service, unlike the SDK services the other controllers
    // in this package use.
    @Autowired
    private MarsAuthorityQueryService marsAuthorityQueryService;

    private static final Logger LOGGER = LoggerFactory.getLogger(MarsAuthorityQueryController.class);

    /**
     * 数据权限设定的信息的分页查询
     * 
     * @param pageable 分页信息
     * @param condition 查询条件
     * @return
     */
    @ApiOperation(value = "数据权限设定的信息的分页查询")
    @GetMapping(value = "/findByConditions")
    public ResponseModel findByConditions(
            @ApiParam(value = "分页参数") @PageableDefault(size = 50) Pageable pageable,
            MarsAuthorityQueryVo condition) {
        // The page size is 50 unless the request gives one. condition has no annotation, so Spring
        // binds its fields from query parameters of the same names, and any parameter that is
        // absent leaves its field at its initial value.
        try {
            Page<MarsAuthorityQueryVo> marsAuthoritys = marsAuthorityQueryService.findByConditions(pageable, condition);
            // The whole Page is wrapped, so the paging metadata travels with the matched
            // MarsAuthorityQueryVo rows.
            return buildHttpResult(marsAuthoritys);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return buildHttpResultForException(e);
        }
    }

}
