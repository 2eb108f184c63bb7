/*
 * Serves role lookups under /v1/rbac/roles by calling RoleService directly for role entities,
 * beside the RoleVo endpoints that share the same base path. Each handler forwards request values
 * to one service query and wraps the result through BaseController's buildHttpResultW. Any
 * RuntimeException is logged and turned into an error response. Only the code lookup scopes its
 * query with the tenant code from TenantUtils; the condition and id lookups pass no tenant.
 */
package com.torvevio.nebula.rbac.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.rbac.local.dto.RoleConditionDto;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.service.RoleService;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "角色信息管理-直接查询数据库")
@RestController
@RequestMapping("/v1/rbac/roles")
public class RoleController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(RoleController.class);

    /**
     * Injected as optional, so without a RoleService bean this field stays null. Every handler
     * would then hit a NullPointerException, which its RuntimeException catch turns into an error
     * response.
     */
    @Autowired(required = false)
    private RoleService roleService;

    @ApiOperation(value = "根据角色名称，或则角色编码，或则角色编码查询角色信息 （角色名称支持模糊查询）")
    @GetMapping("/findByConditions")
    public ResponseModel findByConditions(@ApiParam(value = "分页参数") @PageableDefault(size = 50) Pageable pageable, RoleConditionDto conditions) {
        try {
            Page<RoleEntity> roles = roleService.findByConditions(conditions, pageable);
            return this.buildHttpResultW(roles, "parent");
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @GetMapping("/findDetailsByIds")
    @ApiOperation(value = "根据id查询详情信息,多个信息")
    public ResponseModel findDetailsByIds(@ApiParam(value = "主键ID，可以传入多个") @RequestParam(name = "ids") String[] ids) {
        try {
            // A null array short-circuits to an empty success result without touching the service.
            if (ids == null) {
                return this.buildHttpResult();
            }
            // The id array is copied into a Guava ArrayList because the service takes a list.
            Set<RoleEntity> roles = roleService.findDetailsByIds(Lists.newArrayList(ids));
            return this.buildHttpResultW(roles, "parent");
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation("根据角色编码查询(支持多个)")
    @GetMapping("/findByCodes")
    public ResponseModel findByCode(@ApiParam(value = "角色编码数组") @RequestParam(name = "roleCodes") String[] roleCodes) {
        try {
            // As with the id lookup, a null array returns an empty success result before the
            // tenant code is even read.
            if (roleCodes == null) {
                return this.buildHttpResult();
            }
            String tenantCode = TenantUtils.getTenantCode();
            Set<RoleEntity> roles = roleService.findDetailsByCodes(tenantCode, Lists.newArrayList(roleCodes));
            // Unlike the two lookups above, this one passes an empty array instead of "parent" to
            // buildHttpResultW.
            return this.buildHttpResultW(roles, new String[0]);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

}
