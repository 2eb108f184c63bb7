/*
 * Exposes REST endpoints under /v1/mars/expression to read, create and update the formula that
 * joins a list code's data-permission settings, and hands each call to
 * MarsAuthorityExpressionService. Each handler catches RuntimeException, logs it and returns the
 * inherited exception response, so validation failures thrown by the service come back to the
 * caller inside a ResponseModel.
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
 * 数据权限基本信息相关的http restful接口
 */
@Api(value = "MarsAuthorityExpressionController", tags = { "数据权限基本信息相关的http restful接口" })
@RestController
@RequestMapping(value = "/v1/mars/expression")
public class MarsAuthorityExpressionController extends BaseController {
	@Autowired
	private MarsAuthorityExpressionService marsAuthorityExpressionService;
	private static final Logger LOGGER = LoggerFactory.getLogger(MarsAuthorityExpressionController.class);

	// A blank code or a missing row for the current tenant makes the service return null, and that
	// null is passed to buildHttpResult unchanged, so callers must read an empty payload as "no
	// formula" and not as a failure.
	@ApiOperation(value = "根据指定的listCode，查询它的表达式", notes = "由于版本继承的关系，一个listCode对应的列表可能设定了数据权限，但是这里并没有表单式信息")
	@GetMapping(value = "/findByListCode")
	public ResponseModel findByListCode(@RequestParam("listCode") String listCode) {
		try {
			MarsAuthorityExpressionVo marsAuthorityExpression = marsAuthorityExpressionService.findByListCode(listCode);
			return buildHttpResult(marsAuthorityExpression);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	// Returns no data on success; a second create for a list code that already has a formula fails
	// in the service, so changes must go through the PATCH endpoint.
	@ApiOperation(value = "为指定listCode（列表控件）创建一个多个相关数据权限设定的组合公式")
	@PostMapping
	public ResponseModel create(@RequestBody MarsAuthorityExpressionVo marsAuthorityExpression) {
		try {
			marsAuthorityExpressionService.create(marsAuthorityExpression);
			return buildHttpResult();
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}

	// The request must carry the stored id and the same listCode as the stored row, because the
	// service rejects any other listCode.
	@ApiOperation(value = "为指定listCode（列表控件）修改多个相关数据权限设定的组合公式")
	@PatchMapping
	public ResponseModel update(@RequestBody MarsAuthorityExpressionVo marsAuthorityExpression) {
		try {
			marsAuthorityExpressionService.update(marsAuthorityExpression);
			return buildHttpResult();
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
}
