/*
 * Binds, unbinds and rebinds buttons to a role through three PATCH endpoints, each delegating to
 * ButtonRoleMappingService. Every endpoint takes the tenant from TenantUtils rather than from the
 * request, so a caller names only a role and buttons, never their tenant. Success returns an empty
 * ResponseModel, and any exception is logged and converted into an error response.
 */
package com.torvevio.nebula.competence.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.sdk.service.ButtonRoleMappingService;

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

/**
 * <p>
 * 描述: 按钮和角色的绑定服务
 * </p>
 * 
 */
@Api(tags = "按钮-角色的关联管理")
@RestController
@RequestMapping("/v1/competences/buttonRoleMapping")
public class ButtonRoleMappingController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ButtonRoleMappingController.class);

    /**
     * Typed by the competence SDK interface, so the binding rules live in whichever implementation
     * Spring injects.
     */
    @Autowired
    private ButtonRoleMappingService buttonRoleMappingService;

    @ApiOperation("建立指定角色和指定按钮的绑定关系")
    @PatchMapping("/bindRole")
    public ResponseModel bindRole(
            @RequestParam(name = "roleCode") @ApiParam(name = "roleCode", value = "指定的角色业务编号信息（只能在当前操作者租户内起作用）") String roleCode,
            @RequestParam(name = "buttonCodes") @ApiParam(name = "buttonCodes", value = "指定的按钮编号信息(可一个是一个或者多个)") String[] buttonCodes) {
        try {
            // Read per request from the tenant context before the service call, and passed as the
            // service's second argument, between the role code and the button codes.
            String tenantCode = TenantUtils.getTenantCode();
            // buttonCodes takes one or more values. Spring splits a comma-separated parameter, so
            // buttonCodes=a,b binds to the array [a, b].
            buttonRoleMappingService.bindRole(roleCode, tenantCode, buttonCodes);
            return this.buildHttpResult();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation("取消指定角色和指定按钮的绑定关系")
    @PatchMapping("/unbindByRoleCodeAndButtonIds")
    public ResponseModel unbindByRoleCodeAndButtonIds(
            @RequestParam(name = "roleCode") @ApiParam(name = "roleCode", value = "指定的角色业务编号信息（只能在当前操作者租户内起作用）") String roleCode,
            @RequestParam(name = "buttonCodes") @ApiParam(name = "buttonCodes", value = "指定的按钮业务编号信息(可一个是一个或者多个)") String[] buttonCodes) {
        try {
            String tenantCode = TenantUtils.getTenantCode();
            // The path says ButtonIds, but the values passed here are button codes and go to
            // unbindByRoleCodeAndButtonCodes.
            buttonRoleMappingService.unbindByRoleCodeAndButtonCodes(roleCode, tenantCode, buttonCodes);
            return this.buildHttpResult();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation("重新建立指定角色和指定按钮的绑定关系")
    @PatchMapping("/rebindRole")
    public ResponseModel rebindRole(
            @RequestParam(name = "roleCode") @ApiParam(name = "roleCode", value = "指定的角色业务编号信息（只能在当前操作者租户内起作用）") String roleCode,
            @RequestParam(name = "buttonCodes") @ApiParam(name = "buttonCodes", value = "指定的按钮业务编号信息(可一个是一个或者多个)") String[] buttonCodes) {
        try {
            String tenantCode = TenantUtils.getTenantCode();
            // Takes the same role, tenant and codes as bindRole; any difference between binding
            // and rebinding is left to the service.
            buttonRoleMappingService.rebindRole(roleCode, tenantCode, buttonCodes);
            return this.buildHttpResult();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }
}
