/*
 * Serves cached competence lookups over HTTP under /v1/competences/competences/cache by delegating
 * to CompetenceCacheService and wrapping the returned sets in inherited response builders. One
 * POST endpoint asks the service to refresh the cache for the caller's tenant. Three GET endpoints
 * query competences by the current account, by explicit role codes, or by a URL resource, and they
 * pass optional filters through as null when absent. Two handlers take the tenant from
 * TenantUtils, while the current-account and resource lookups pass no tenant and leave scoping to
 * the service. Each handler catches only RuntimeException, logs it and returns an error response
 * instead of propagating it.
 */
package com.torvevio.nebula.competence.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.local.service.CompetenceCacheService;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/competences/competences/cache")
public class CompetenceCacheVoController extends BaseController {

	private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceCacheVoController.class);
	
	/**
	 * This is a required injection, so the application context cannot start without a
	 * CompetenceCacheService bean.
	 */
	@Autowired
	private CompetenceCacheService competenceCacheService;
	
	@ApiOperation(" 通知进行功能缓存的清理")
	@PostMapping("/notifyCacheRefresh")
	public ResponseModel notifyCacheRefresh() {
		// The tenant code is read before the try block, so a runtime failure while resolving it
		// escapes this handler's catch and propagates to Spring instead of becoming an error
		// response.
		String appCode = TenantUtils.getTenantCode();
		try {
			// The tenant code is passed as the service's appCode argument, which scopes the
			// refresh to the caller's tenant.
			competenceCacheService.notifyCacheRefresh(appCode);
			return this.buildHttpResult();
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}
	
    /**
     * viewItem is required, while status and codeOrComment are null when omitted and are forwarded
     * as null, so any filtering on them happens in the service. This handler passes no user or
     * tenant identity, so the service resolves the current account itself.
     */
    @ApiOperation(
            value = " 该方法按照当前操作者所拥有的一个或者多个角色信息的code信息，"
                    + "1.对当前用户的角色名称与yml配置的管理员角色信息取交集，判定是否具有管理员角色,如果具有管理员权限，该接口直接返回约定的null"
                    + "2.如果当前用户的角色没有包含管理员权限，那么就会查询当前用户所拥有的所有功能集注：这里可能会存在当前用户还未分配功能权限的情况，"
                    + "如果在这里没有发现功能集competences有值，那么这里就会返回一个空的功能数组"
                    + "3.查询指定父级功能下，能够被这些角色访问的viewItem为true的，处于正常状态的功能注：此方法包含功能/菜单的信息整合",
            notes = "如果没有传入parentId信息，则认为是针对根级功能做以上查询。并且只显示状态正确的那些功能"
    )
    @RequestMapping(method = RequestMethod.GET, value = "/findByViewItemAndCurrentUser")
    public ResponseModel findByViewItemAndCurrentUser(
            @RequestParam(name = "viewItem") @ApiParam(name = "viewItem", value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的") Boolean viewItem,
            @RequestParam(name = "status", required = false) @ApiParam(name = "status", value = "可能的状态信息（可以不传入，但如果传入则只能是1,或者0）") Integer status,
            @RequestParam(name = "codeOrComment", required = false) @ApiParam(name = "codeOrComment", value = "可能作为查询条件的功能按钮业务编号或者说明信息（支持模糊查询）") String codeOrComment) {
    	try {
            Set<CompetenceVo> competenceVos = competenceCacheService.findByViewItemAndCurrentAccount(
                    viewItem, status, codeOrComment
            );
    		// Whatever the service returns, including null or an empty set, becomes the response
    		// payload unchanged.
    		return this.buildHttpResult(competenceVos);
    	} catch (RuntimeException e) {
    		LOGGER.error(e.getMessage(), e);
    		return this.buildHttpResultForException(e);
    	}
    }
	
    /**
     * roleCodes is a required array, so roleCodes=ADMIN,VISITOR binds as ["ADMIN","VISITOR"].
     * Omitting status forwards null, which the parameter description treats as matching any
     * status.
     */
    @ApiOperation(value = "查询指定的角色roleCode查询已绑定的功能信息，且这些功能状态符合查询的要求，"
            + "注：1.该接口会对当前用户的角色名称与yml配置的管理员角色信息取交集，判定是否具有管理员角色,"
            + "如果具有管理员权限，该接口直接返回约定的null"
            + "2.如果当前用户的角色没有包含管理员权限，那么就会查询当前用户所拥有的所有功能集注：这里可能会存在当前用户还未分配功能权限的情况，"
            + "如果在这里没有发现功能集competences有值，那么这里就会返回一个空的功能数组"
            + "3.查询指定父级功能下，能够被这些角色访问的viewItem为true的，处于正常状态的功能")
    @RequestMapping(method = RequestMethod.GET, value = "/findByRoleCodesAndStatus")
    public ResponseModel findByRoleCodesAndStatus(
            @RequestParam(name = "viewItem") @ApiParam(name = "viewItem", value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的") Boolean viewItem,
            @RequestParam(name = "roleCodes") @ApiParam(name = "roleCodes", value = "指定的角色code（可以是多个），如是ADMIN、VISITOR") String[] roleCodes,
            @RequestParam(name = "status", required = false) @ApiParam(name = "status", value = "状态（1正常/0禁用），这个状态信息不用必须，如果不传入则表示无论功能处于何种状态，都满足查询要求", required = false) Integer status,
            @RequestParam(name = "codeOrComment", required = false) @ApiParam(name = "codeOrComment", value = "可能作为查询条件的功能按钮业务编号或者说明信息（支持模糊查询）") String codeOrComment) {
        try {
            // Unlike notifyCacheRefresh, the tenant is read inside the try here, so runtime
            // failures while resolving it become error responses.
            String tenantCode = TenantUtils.getTenantCode();
            Set<CompetenceVo> competenceVos = competenceCacheService.findByViewItemAndRoleCodesAndStatus(
                    viewItem, tenantCode, roleCodes, status, codeOrComment
            );
            return this.buildHttpResult(competenceVos);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    /**
     * The parameter is named resources but binds to a single String, so a value containing commas
     * arrives as one string and is not split into several resources.
     */
    @ApiOperation(value = "该方法按照当前登录用户，查询给定的一个URL访问地址中，那些访问地址是可用的。")
    @RequestMapping(method = RequestMethod.GET, value = "/findByUrlResource")
    public ResponseModel findByUrlResource(
    		@RequestParam(name = "resources") @ApiParam(name = "resources", value = "") String resource,
			@RequestParam(name = "status", required = false) @ApiParam(name = "status", value = "状态（1正常/0禁用），这个状态信息不用必须，如果不传入则表示无论功能处于何种状态，都满足查询要求", required = false) Integer status){
    	try {
    		// A missing status reaches the service as null, and the resulting set is returned as
    		// the payload.
    		Set<CompetenceVo> results = competenceCacheService.findByResource(resource, status);
    		return this.buildHttpResult(results);
    	} catch (RuntimeException e) {
    		LOGGER.error(e.getMessage(), e);
    		return this.buildHttpResultForException(e);
    	}
    }
}
