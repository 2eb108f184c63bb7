/*
 * Exposes three PATCH endpoints that change which competence codes are bound to a role, and each
 * one passes its request straight to CompetenceRoleMappingService. The unbind and rebind handlers
 * read the tenant code from TenantUtils at request time and pass it to the service, while bind
 * passes only the role and the codes. Every handler logs any Exception and returns the result of
 * the inherited buildHttpResultForException, so a failure comes back as a response model rather
 * than a thrown error.
 */
package com.torvevio.nebula.competence.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.sdk.service.CompetenceRoleMappingService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = {"功能菜单与角色绑定关系管理接口"})
@RestController
@RequestMapping(value = "/v1/competences/competenceRoleMapping")
public class CompetenceRoleMappingController extends BaseController{
	private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceRoleMappingController.class);
	
	// Injected without required=false, so the controller cannot start unless a
	// CompetenceRoleMappingService bean exists.
	@Autowired
	private CompetenceRoleMappingService competenceRoleMappingService;
	
	/***
	 * 建立指定角色与指定功能（一个或者多个）的绑定关系
	 * {@link CompetenceRoleMappingService#bindRole(String, String[])}
	 ***/
	@ApiOperation("建立指定角色和指定功能的绑定关系")
	@PatchMapping("/bindRole")
	public ResponseModel bindRole(
			@RequestParam(name = "roleCode") @ApiParam(name = "roleCode", value = "指定的角色编号信息") String roleCode,
			@RequestParam(name = "competenceCodes") @ApiParam(name = "competenceCodes", value = "指定的功能业务编号信息(可一个是一个或者多个)") String[] competenceCodes) {
		try {
			// Unlike the other two handlers, no tenant code is read here; the service receives
			// only the role code and the array of competence codes.
			this.competenceRoleMappingService.bindRole(roleCode, competenceCodes);
			return buildHttpResult();
		} catch (Exception e) {
			this.LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	/**
	 * 在当前租户下，解除指定角色与指定功能（一个或者多个）的绑定关系
	 */
	@ApiOperation("取消指定角色和指定功能的绑定关系")
	@PatchMapping("/unbindByRoleCodeAndCompetenceCodes")
	public ResponseModel unbindByRoleCodeAndCompetenceCodes(
			@RequestParam(name = "roleCode") @ApiParam(name = "roleCode", value = "指定的角色编号信息") String roleCode,
			@RequestParam(name = "competenceCodes") @ApiParam(name = "competenceCodes", value = "指定的功能业务编号信息(可一个是一个或者多个)") String[] competenceCodes) {
		try {
			// The tenant is resolved for each request from TenantUtils, and the endpoint accepts
			// no tenant parameter, so the caller has no way to name a tenant here.
			String tenantCode = TenantUtils.getTenantCode();
			this.competenceRoleMappingService.unbindByRoleCodeAndCompetenceCodes(roleCode, tenantCode, competenceCodes);
			return buildHttpResult();
		} catch (Exception e) {
			this.LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	/**
	 * 在当前租户下，对指定角色和指定功能（一个或者多个）进行重绑定
	 */
	@ApiOperation("对指定角色和指定功能（多个）进行重绑定")
	@PatchMapping("/reBindRole")
	public ResponseModel reBindRole(
			@RequestParam(name = "roleCode") @ApiParam(name = "roleCode", value = "指定的角色编号信息") String roleCode,
			@RequestParam(name = "competenceCodes") @ApiParam(name = "competenceCodes", value = "指定的功能业务编号信息(可一个是一个或者多个)") String[] competenceCodes) {
		try {
			// Uses the same tenant lookup as the unbind handler; the service receives the role,
			// the tenant and the full new code array in one call.
			String tenantCode = TenantUtils.getTenantCode();
			this.competenceRoleMappingService.reBindRole(roleCode, tenantCode, competenceCodes);
			return buildHttpResult();
		} catch (Exception e) {
			this.LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

}
