/*
 * Serves HTTP endpoints under /v1/mars/expression that look up, create and update the expression
 * that combines a list control's data-permission settings, handing each request to the injected
 * service. Each handler wraps its service call the same way: success is wrapped by the inherited
 * buildHttpResult, while a RuntimeException is logged with its stack trace and turned into a
 * response by buildHttpResultForException, so such failures return a response instead of
 * propagating.
 */
package com.torvevio.nebula.mars.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExpressionService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExpressionVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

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
 * <p>
 * 前端控制器
 * </p>
 *
 */
@Api(value = "MarsAuthorityExpressionController", tags = {"数据权限基本信息相关的http restful接口"})
@RestController
@RequestMapping("/v1/mars/expression")
public class MarsAuthorityExpressionController extends BaseController {

    // Spring injects this service, and all three handlers share it.
    @Autowired
    private MarsAuthorityExpressionService marsAuthorityExpressionService;

    private static final Logger LOGGER = LoggerFactory.getLogger(MarsAuthorityExpressionController.class);

    @ApiOperation(value = "根据指定的listCode，查询它的表达式", notes = "由于版本继承的关系，一个listCode对应的列表可能设定了数据权限，但是这里并没有表单式信息")
    @GetMapping(value = "/findByListCode")
    public ResponseModel findByListCode(@RequestParam("listCode") String listCode) {
        try {
            MarsAuthorityExpressionVo marsAuthorityExpression = marsAuthorityExpressionService.findByListCode(listCode);
            // The service's result is wrapped as returned, with no check or change here.
            return this.buildHttpResult(marsAuthorityExpression);
        } catch (RuntimeException e) {
            // Logging happens before the exception is converted, because the conversion does not
            // log the stack trace.
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "为指定listCode（列表控件）创建一个多个相关数据权限设定的组合公式")
    @PostMapping
    public ResponseModel create(@RequestBody MarsAuthorityExpressionVo marsAuthorityExpression) {
        try {
            // The response carries whatever the service's create returns.
            return this.buildHttpResult(marsAuthorityExpressionService.create(marsAuthorityExpression));
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "为指定listCode（列表控件）修改多个相关数据权限设定的组合公式")
    @PatchMapping
    public ResponseModel update(@RequestBody MarsAuthorityExpressionVo marsAuthorityExpression) {
        try {
            marsAuthorityExpressionService.update(marsAuthorityExpression);
            // The no-argument buildHttpResult is used, so a successful update sends back no
            // updated object.
            return this.buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }
}
