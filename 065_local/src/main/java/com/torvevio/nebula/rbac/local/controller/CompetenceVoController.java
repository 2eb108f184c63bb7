/*
 * Serves read-only GET endpoints under /v1/rbac/competences that return sets of competence records
 * for the current tenant, a given set of roles, a button code or the current account. Each handler
 * reads its request parameters, delegates to a single CompetenceVoService method and wraps the
 * returned set with buildHttpResult inherited from BaseController. Two handlers first take the
 * tenant code from TenantUtils and pass it to the service explicitly. Any RuntimeException from
 * the service is logged and turned into a response by buildHttpResultForException, so such
 * failures reach the caller as a ResponseModel. Handlers share only the injected service and the
 * static logger.
 */
package com.torvevio.nebula.rbac.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.rbac.sdk.service.CompetenceVoService;
import com.torvevio.nebula.rbac.sdk.vo.CompetenceVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 功能集合接口
 * </p>
 */
@RestController
@RequestMapping(value = "/v1/rbac/competences")
public class CompetenceVoController extends BaseController {

    /**
     * Shared by every handler to log the message and stack trace of a caught RuntimeException
     * before it is converted into a response.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceVoController.class);

    /**
     * Injected by Spring. Each endpoint depends on it and calls exactly one of its query methods.
     */
    @Autowired
    private CompetenceVoService competenceVoService;

    /**
     * The resources array binds from repeated resources parameters or from one comma-separated
     * value, so resources=/a,/b yields two elements. No account information is read here; the
     * service resolves the current account itself.
     */
    @ApiOperation("该方法按照当前登录用户，查询给定的一组URL访问地址中，那些访问地址是可用的。")
    @RequestMapping(value = "/findByUrlResource", method = RequestMethod.GET)
    public ResponseModel findByUrlResource(
            @RequestParam(name = "resources")
            @ApiParam(name = "resources", value = "") String[] resources,
            HttpServletRequest request
    ) {
        try {
            Set<CompetenceVo> results = this.competenceVoService.findByResourcesAndCurrentAccount(resources);
            return this.buildHttpResult(results);
        } catch (RuntimeException e) {
            // The exception is logged here because buildHttpResultForException returns a response
            // and leaves the error out of the server log.
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    /**
     * viewItem is required, so Spring rejects a request without it before this method runs, and
     * the catch below never sees that error. status is optional and reaches the service as null
     * when omitted.
     */
    @ApiOperation("根据显示和状态查询顶级的菜单详情信息，返回的数据包含按钮数据(从顶级菜单开始算起)")
    @GetMapping("/findByViewItemAndStatusAndParentNull")
    public ResponseModel findByViewItemAndStatusAndParentNull(
      @RequestParam(name = "viewItem")
      @ApiParam(value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的")
      Boolean viewItem,
      @RequestParam(name = "status", required = false)
      @ApiParam(value = "状态信息，1：正常；0：禁用")
      Integer status
    ) {
        try {
            // The tenant is resolved from the request context rather than a parameter, so callers
            // cannot query another tenant through this endpoint.
            String tenantCode = TenantUtils.getTenantCode();
            Set<CompetenceVo> competenceVos = this.competenceVoService.findByViewItemAndStatusAndParentNull(viewItem, tenantCode, status);
            return this.buildHttpResult(competenceVos);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    /**
     * Unlike the other viewItem queries, this endpoint passes no tenant code or status. Only
     * viewItem is forwarded, and the service works out the account and its roles.
     */
    @ApiOperation(
      value = " " +
        "该方法按照当前操作者所拥有的一个或者多个角色信息的code信息，" +
        "1.对当前用户的角色名称与yml配置的管理员角色信息取交集，判定是否具有管理员角色," +
        "如果具有管理员权限，该接口直接返回约定的null" +
        "2.如果当前用户的角色没有包含管理员权限，那么就会查询当前用户所拥有的所有功能集注：" +
        "这里可能会存在当前用户还未分配功能权限的情况，" +
        "如果在这里没有发现功能集competences有值，那么这里就会返回一个空的功能数组" +
        "3.查询指定父级功能下，能够被这些角色访问的viewItem为true的，处于正常状态的功能注：" +
        "此方法包含按钮的信息整合",
      notes = "如果没有传入parentId信息，则认为是针对根级功能做以上查询。并且只显示状态正确的那些功能"
    )
    @RequestMapping(value = "/findByViewItemAndCurrentUser", method = RequestMethod.GET)
    public ResponseModel findByViewItemAndCurrentUser(
        @RequestParam(name = "viewItem")
        @ApiParam(name = "viewItem", value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的")
        Boolean viewItem
    ) {
        try {
            // The result set is wrapped as returned, with no filtering or null check in this
            // layer.
            Set<CompetenceVo> competenceVos = this.competenceVoService.findByViewItemAndCurrentAccount(viewItem);
            return this.buildHttpResult(competenceVos);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    /**
     * roleCodes is required and may hold several codes, either as repeated parameters or as one
     * comma-separated value such as ADMIN,VISITOR. An omitted status is forwarded as null.
     */
    @ApiOperation(
        value = "查询指定的角色roleCode查询已绑定的功能信息，且这些功能状态符合查询的要求，" +
            "注：1.该接口会对当前用户的角色名称与yml配置的管理员角色信息取交集，判定是否具有管理员角色," +
            "如果具有管理员权限，该接口直接返回约定的null" +
            "2.如果当前用户的角色没有包含管理员权限，那么就会查询当前用户所拥有的所有功能集注：" +
            "这里可能会存在当前用户还未分配功能权限的情况，" +
            "如果在这里没有发现功能集competences有值，那么这里就会返回一个空的功能数组" +
            "3.查询指定父级功能下，能够被这些角色访问的viewItem为true的，处于正常状态的功能"
    )
    @RequestMapping(value = "/findByRoleCodesAndStatus", method = RequestMethod.GET)
    public ResponseModel findByRoleCodesAndStatus(
        @RequestParam(name = "viewItem")
        @ApiParam(name = "viewItem", value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的")
        Boolean viewItem,
        @RequestParam(name = "roleCodes")
        @ApiParam(name = "roleCodes", value = "指定的角色name（可以是多个），如是ADMIN、VISITOR")
        String[] roleCodes,
        @RequestParam(name = "status", required = false)
        @ApiParam(name = "status", value = "状态（1正常/0禁用），这个状态信息不用必须，如果不传入则表示无论功能处于何种状态，都满足查询要求", required = false)
        Integer status
    ) {
        try {
            String tenantCode = TenantUtils.getTenantCode();
            // The argument order is viewItem, tenant code, role codes, status. This differs from
            // the ordering in the earlier tenant-scoped query, so check the order when editing
            // either call.
            Set<CompetenceVo> competenceVos = this.competenceVoService.findByViewItemAndRoleCodesAndStatus(viewItem, tenantCode, roleCodes, status);
            return this.buildHttpResult(competenceVos);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    /**
     * buttonCode is required. It is forwarded without a tenant code or status filter.
     */
    @ApiOperation(
        value = "根据按钮Code查询绑定的接口信息")
    @GetMapping("/findByButtonCode")
    public ResponseModel findByButtonCode(
        @RequestParam(name = "buttonCode")
        @ApiParam(name = "buttonCode", value = "指定的按钮的业务编号信息")
            String buttonCode
    ) {
        try {
            // Any matching rules live in the service. This handler only wraps the set it receives,
            // or the error response if the service throws.
            Set<CompetenceVo> competenceVos = this.competenceVoService.findByButtonCode(buttonCode);
            return this.buildHttpResult(competenceVos);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }
}
