/*
 * Exposes three PATCH endpoints under /v1/competences/competenceRoleMapping that change which
 * competence codes are bound to a role, and each one hands its arguments straight to the injected
 * CompetenceRoleMappingService. Unbinding and rebinding first read the caller's tenant code from
 * TenantUtils and pass it on, while binding passes only the role code and the codes. Every handler
 * catches any Exception, logs it with its stack trace and returns an error ResponseModel from
 * buildHttpResultForException, so failures do not escape to Spring.
 */
package com.torvevio.nebula.competence.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.sdk.service.CompetenceRoleMappingService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/competences/competenceRoleMapping")
public class CompetenceRoleMappingController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceRoleMappingController.class);

    @Autowired
    private CompetenceRoleMappingService competenceRoleMappingService;

    @ApiOperation(value = "建立指定角色和指定功能的绑定关系")
    @PatchMapping(value = "/bindRole")
    public ResponseModel bindRole(
            @RequestParam(name = "roleCode") @ApiParam(name = "roleCode", value = "指定的角色编号信息") String roleCode,
            @RequestParam(name = "competenceCodes") @ApiParam(name = "competenceCodes", value = "指定的功能业务编号信息(可一个是一个或者多个)") String[] competenceCodes
    ) {
        try {
            // No tenant code is read or passed here, unlike the other two handlers. The service
            // gets only the role code and the array, e.g. competenceCodes=a,b is bound by Spring
            // to the two-element array {"a","b"}.
            this.competenceRoleMappingService.bindRole(roleCode, competenceCodes);
            return this.buildHttpResult();
        } catch (Exception re) {
            // Catching Exception rather than only RuntimeException sends every service failure
            // down this same path: it is logged with its stack trace first, then turned into the
            // error response.
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    @ApiOperation(value = "取消指定角色和指定功能的绑定关系")
    @PatchMapping(value = "/unbindByRoleCodeAndCompetenceCodes")
    public ResponseModel unbindByRoleCodeAndCompetenceCodes(
        @RequestParam(name = "roleCode") @ApiParam(name = "roleCode", value = "指定的角色编号信息") String roleCode,
        @RequestParam(name = "competenceCodes") @ApiParam(name = "competenceCodes", value = "指定的功能业务编号信息(可一个是一个或者多个)") String[] competenceCodes
    ) {
        try {
            // 获取当前登录用户的租户信息
            String tenantCode = TenantUtils.getTenantCode();
            // The tenant code read just above is passed with the role code, so the unbind is
            // scoped to the caller's tenant. It is read again on every request and never kept in a
            // field.
            this.competenceRoleMappingService.unbindByRoleCodeAndCompetenceCodes(roleCode, tenantCode, competenceCodes);
            return this.buildHttpResult();
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    @ApiOperation(value = "对指定角色和指定功能（多个）进行重绑定")
    @PatchMapping(value = "/reBindRole")
    public ResponseModel reBindRole(
        @RequestParam(name = "roleCode") @ApiParam(name = "roleCode", value = "指定的角色编号信息") String roleCode,
        @RequestParam(name = "competenceCodes") @ApiParam(name = "competenceCodes", value = "指定的功能业务编号信息(可一个是一个或者多个)") String[] competenceCodes
    ) {
        try {
            // 获取当前登录用户的租户信息
            String tenantCode = TenantUtils.getTenantCode();
            // This handler takes the same tenant-scoped arguments as unbinding, and all the codes
            // go in one service call. How any existing bindings are replaced is left entirely to
            // the service.
            this.competenceRoleMappingService.reBindRole(roleCode, tenantCode, competenceCodes);
            return this.buildHttpResult();
        } catch (Exception re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }
}
