/*
 * Answers role read requests under /v1/rbac/roles with RoleVo objects, splitting the work between
 * two services. RoleVoCacheService handles the tenant-scoped lookups by user, by code set and for
 * the role tree. RoleVoService handles plain lookups by code or id. Tenant-scoped handlers first
 * read the current tenant code from TenantUtils and pass it along with the request values. One
 * handler calls neither service and instead intersects the given codes with the
 * ignore-method-check roles from RbacCustomProperties. Every handler except that intersection
 * check logs a RuntimeException before turning it into an error response through
 * buildHttpResultForException.
 */
package com.torvevio.nebula.rbac.local.controller;

import com.alibaba.fastjson.JSONArray;
import com.torvevio.nebula.common.config.RbacCustomProperties;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.rbac.sdk.service.RoleVoCacheService;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;
import com.google.common.collect.Sets;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.security.Principal;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 角色信息的查询缓存控制器
 */
@Api(tags = "角色信息管理-查询缓存")
@RestController
@RequestMapping("/v1/rbac/roles")
public class RoleVoCacheController extends BaseController {

    /**
     * 日志信息
     */
    private static final Logger log = LoggerFactory.getLogger(RoleVoCacheController.class);

    /**
     * RBAC自定义配置
     */
    @Autowired(required = false)
    private RbacCustomProperties rbacCustomProperties;

    /**
     * Both services are optional injections, so a missing bean leaves the field null. The
     * resulting NullPointerException on a call surfaces through the handler's RuntimeException
     * catch.
     */
    @Autowired(required = false)
    private RoleVoCacheService roleVoCacheService;

    @Autowired(required = false)
    private RoleVoService roleVoService;

    /**
     * 获取指定用户已拥有的角色信息，包括自己绑定的，所属组织机构的，所属用户组的，甚至第三方系统的，等等。
     *
     * @param account 指定用户的账号
     * @return 返回指定用户已拥有的角色信息集合
     */
    @ApiOperation(value = "获取指定用户已拥有的角色信息，包括自己绑定的，所属组织机构的，所属用户组的，甚至第三方系统的，等等",
            notes = "获取指定用户已拥有的角色信息，包括自己绑定的，所属组织机构的，所属用户组的，甚至第三方系统的，等等," +
                    "因为有主副岗位之分，在查询用户的角色用于权限验证时，岗位绑定的角色只会查询主岗位绑定的角色，用户角色维护时，则返回用户所有岗位绑定的角色")
    @RequestMapping(value = "/findByAccount", method = RequestMethod.GET)
    public ResponseModel findByAccount(@ApiParam("指定的人员数据编号") @RequestParam String account) {
        try {
            String tenantCode = TenantUtils.getTenantCode();
            // The account is used exactly as given in the query parameter. findByCurrentUser runs
            // the same cache query with the authenticated principal's name instead.
            Set<RoleVo> roles = this.roleVoCacheService.findByTenantCodeAndUserAccount(tenantCode, account);
            return this.buildHttpResult(roles);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "根据当前登录用户，查询当前用户具有的角色。这些角色包括了所有来源于上层业务模块的角色绑定")
    @GetMapping("/findByCurrentUser")
    public ResponseModel findByCurrentUser(Principal principal) {
        try {
            String tenantCode = TenantUtils.getTenantCode();
            // If the request carries no authenticated principal, principal is null and getName
            // throws a NullPointerException, which the catch turns into an error response.
            Set<RoleVo> roles = roleVoCacheService.findByTenantCodeAndUserAccount(tenantCode, principal.getName());
            return this.buildHttpResult(roles);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "根据角色编码与租户编号查询角色信息：注意只查询当前操作者所在租户的范围")
    @GetMapping("/findByRoleCodes")
    public ResponseModel findByTenantCodeAndRoleCodes(@ApiParam(value = "可以传入的多个角色业务编号") @RequestParam(value = "roleCodes") String[] roleCodes) {
        try {
            String tenantCode = TenantUtils.getTenantCode();
            // Copying into a HashSet drops duplicate codes, so roleCodes=[R1,R1,R2] is queried as
            // {R1,R2}.
            Set<RoleVo> roles = roleVoCacheService.findByTenantCodeAndRoleCodes(tenantCode, Sets.newHashSet(roleCodes));
            return this.buildHttpResult(roles);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "根据角色编码查询角色信息")
    @GetMapping("/findByRoleCode")
    public ResponseModel<RoleVo> findByRoleCode(@RequestParam(value = "roleCode") String roleCode) {
        try {
            // The single-code, code-list and id lookups go to RoleVoService with no tenant code,
            // unlike the cache-service handlers.
            RoleVo role = roleVoService.findByRoleCode(roleCode);
            return this.buildHttpResult(role);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "根据角色编码查询角色信息")
    @PostMapping("/findByRoleCodesFeign")
    public ResponseModel<List<RoleVo>> findByRoleCodesFeign(@RequestBody List<String> roleCodes) {
        try {
            List<RoleVo> roles = roleVoService.findByRoleCodes(roleCodes);
            return this.buildHttpResult(roles);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "根据角色ID查询角色信息")
    @GetMapping("/findById")
    public ResponseModel<RoleVo> findById(@RequestParam(value = "id") String id) {
        try {
            RoleVo role = roleVoService.findById(id);
            return this.buildHttpResult(role);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "根据角色ID查询角色信息")
    @PostMapping("/findByIds")
    public ResponseModel<List<RoleVo>> findByIds(@RequestBody List<String> ids) {
        try {
            List<RoleVo> roles = roleVoService.findByIds(ids);
            return this.buildHttpResult(roles);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "该方法给定一批角色名，系统会返回这批角色名中，是否有一个或者多个角色拥有管理员性质的角色。而判定具有超级管理员性质角色的用户会被返回", notes = "获取指定用户已拥有的角色信息，包括自己绑定的，所属组织机构的，所属用户组的，甚至第三方系统的，等等")
    @GetMapping("/findByIgnoreRoles")
    public ResponseModel findByIgnoreRoles(@ApiParam("当前需要验证的是否具有本地超级管理员") @RequestParam(name = "roleCodes") String[] roleCodes) {
        try {
            // Validate.isTrue throws IllegalArgumentException for a null or empty array, which the
            // catch below turns into an error response. This handler does not log it.
            Validate.isTrue(roleCodes != null && roleCodes.length > 0, "要进行判定的角色信息必须传入");
            // Sets.intersection yields a live view of the codes present in both sets. For example,
            // configured roles {ADMIN, SUPER} and request [ADMIN, USER] give {ADMIN}.
            Sets.SetView<String> intersections = Sets.intersection(Sets.newHashSet(rbacCustomProperties.getIgnoreMethodCheckRoles()), Sets.newHashSet(roleCodes));
            if (intersections == null || intersections.isEmpty()) {
                // 表示没有
                return this.buildHttpResult();
            }
            // The view is copied element by element into a JSONArray, so the response holds a
            // plain list rather than a view over the two backing sets.
            JSONArray results = new JSONArray();
            for (String item : intersections) {
                results.add(item);
            }
            return this.buildHttpResult(results);
        } catch (RuntimeException ce) {
            return this.buildHttpResultForException(ce);
        }
    }

    @ApiOperation(value = "查询角色树状关系（树形的查询暂时不能使用，有需求后再进行完善）")
    @GetMapping("/findRoleTree")
    public ResponseModel findRoleTree() {
        try {
            String tenantCode = TenantUtils.getTenantCode();
            // Only the tenant code narrows this query; no role or user is supplied.
            Set<RoleVo> roles = roleVoCacheService.findRoleTree(tenantCode);
            return this.buildHttpResult(roles);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }
}
