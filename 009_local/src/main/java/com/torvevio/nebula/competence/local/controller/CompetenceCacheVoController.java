/*
 * Serves read-only competence lookups and a cache refresh under /v1/competences/competences/cache,
 * all through CompetenceCacheService. Each handler passes its request parameters, and where needed
 * the tenant code from TenantUtils, to one service call. It wraps the returned Set of
 * CompetenceVo, or nothing for the refresh, in the base controller's success result. A
 * RuntimeException is logged and turned into the base controller's exception response. Optional
 * parameters that are not sent reach the service as null.
 */
package com.torvevio.nebula.competence.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.local.service.CompetenceCacheService;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import io.swagger.annotations.Api;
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

@Api(tags = "功能服务(缓存)")
@RestController
@RequestMapping(value = "/v1/competences/competences/cache")
public class CompetenceCacheVoController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(CompetenceCacheVoController.class);
    /**
     * With required=false, Spring leaves this field null when no CompetenceCacheService bean
     * exists instead of failing at startup.
     */
    @Autowired(required = false)
    private CompetenceCacheService competenceCacheService;

    @ApiOperation(" 通知进行功能缓存的清理")
    @PostMapping(value="/notifyCacheRefresh")
    public ResponseModel notifyCacheRefresh(){
        String appCode = TenantUtils.getTenantCode();
        try {
            competenceCacheService.notifyCacheRefresh(appCode);
            return super.buildHttpResult();
        } catch(RuntimeException e) {
            log.error(e.getMessage(), e);
            return super.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "获取当前用户菜单信息(查询缓存)", notes = "如果没有传入parentId信息，则认为是针对根级功能做以上查询。并且只显示状态正确的那些功能")
    @RequestMapping(value = "/findByViewItemAndCurrentUser", method = RequestMethod.GET)
    public ResponseModel findByViewItemAndCurrentUser(
            @RequestParam(name = "viewItem") @ApiParam(name = "viewItem", value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的") Boolean viewItem,
            @RequestParam(name = "status", required = false ) @ApiParam(name = "status", value = "可能的状态信息（可以不传入，但如果传入则只能是1,或者0）") Integer status,
            @RequestParam(name = "codeOrComment", required = false) @ApiParam(name = "codeOrComment", value = "可能作为查询条件的功能按钮业务编号或者说明信息（支持模糊查询）") String codeOrComment) {
        // Only runtime exceptions are caught, which matches the unchecked failures the service
        // calls can raise.
        try {
            Set<CompetenceVo> competenceVos =  competenceCacheService.findByViewItemAndCurrentAccount(viewItem,status,codeOrComment);
            return super.buildHttpResult(competenceVos);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return super.buildHttpResultForException(e);
        }
    }

    @ApiOperation("查询指定的角色roleCode查询已绑定的功能信息，且这些功能状态符合查询的要求，" +
            "注：1.该接口会对当前用户的角色名称与yml配置的管理员角色信息取交集，判定是否具有管理员角色," +
            "如果具有管理员权限，该接口直接返回约定的null" +
            "2.如果当前用户的角色没有包含管理员权限，那么就会查询当前用户所拥有的所有功能集" +
            "注：这里可能会存在当前用户还未分配功能权限的情况，如果在这里没有发现功能集competences有值，那么这里就会返回一个空的功能数组" +
            "3.查询指定父级功能下，能够被这些角色访问的viewItem为true的，处于正常状态的功能")
    @RequestMapping(value = "/findByRoleCodesAndStatus", method = RequestMethod.GET)
    public ResponseModel findByRoleCodesAndStatus(
            @RequestParam(name = "viewItem") @ApiParam(name = "viewItem", value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的") Boolean viewItem,
            @RequestParam(name = "roleCodes") @ApiParam(name = "roleCodes", value = "指定的角色code（可以是多个），如是ADMIN、VISITOR") String[] roleCodes,
            @RequestParam(name = "status", required = false) @ApiParam(name = "status", value = "状态（1正常/0禁用），这个状态信息不用必须，如果不传入则表示无论功能处于何种状态，都满足查询要求", required = false) Integer status,
            @RequestParam(name = "codeOrComment", required = false) @ApiParam(name = "codeOrComment", value = "可能作为查询条件的功能按钮业务编号或者说明信息（支持模糊查询）") String codeOrComment) {
        try {
            // Here the tenant code is read inside the try, so a failure while obtaining it is
            // returned as an error response like any service failure.
            String tenantCode = TenantUtils.getTenantCode() ;
            Set<CompetenceVo> competenceVos =  competenceCacheService.findByViewItemAndRoleCodesAndStatus(viewItem,tenantCode,roleCodes,status,codeOrComment);
            return super.buildHttpResult(competenceVos);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return super.buildHttpResultForException(e);
        }
    }

    @ApiOperation("该方法按照当前登录用户，查询给定的一个URL访问地址中，那些访问地址是可用的。")
    @RequestMapping(value = "/findByUrlResource", method = RequestMethod.GET)
    public ResponseModel findByUrlResource(
        @RequestParam(name = "resources") @ApiParam(name = "resources", value = "") String resource,
        @RequestParam(name = "status", required = false) @ApiParam(name = "status", value = "状态（1正常/0禁用），这个状态信息不用必须，如果不传入则表示无论功能处于何种状态，都满足查询要求", required = false) Integer status){
        try {
            Set<CompetenceVo> results = competenceCacheService.findByResource(resource,status);
            return super.buildHttpResult(results);
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return super.buildHttpResultForException(e);
        }
    }

}
