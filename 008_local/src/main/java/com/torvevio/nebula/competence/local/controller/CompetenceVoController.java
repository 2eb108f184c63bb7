/*
 * Serves REST endpoints under /v1/competences/competences that create, update, change the status
 * of, delete and query competences by passing request data to the injected CompetenceVoService.
 * Write endpoints forward raw fastjson objects or plain parameters. Query endpoints return the
 * CompetenceVo or Set of them that the service gives back. The role-based query adds the caller's
 * tenant code from TenantUtils, while the current-user query passes neither tenant nor roles. Each
 * handler catches RuntimeException, logs it and answers with buildHttpResultForException.
 */
package com.torvevio.nebula.competence.local.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.sdk.service.CompetenceVoService;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1/competences/competences")
public class CompetenceVoController extends BaseController {

    private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceVoController.class);

    @Autowired
    private CompetenceVoService competenceVoService;

    /**
     * Both create handlers share one name. Spring tells them apart by path (the empty path versus
     * /batchCreate), and Java tells them apart by parameter type, a single JSONObject versus a
     * JSONArray.
     */
    @PostMapping(value = "")
    @ApiOperation(value = "创建功能/菜单", notes = "创建功能/菜单，必须要传递菜单对象，并且菜单对象ID不能为空")
    public ResponseModel create(@ApiParam("功能/菜单实体信息") @RequestBody JSONObject competenceJson) {
        try {
            // The JSON body reaches the service unconverted, so any checking of its fields happens
            // there. The CompetenceVo that comes back is wrapped with buildHttpResultW.
            CompetenceVo result = this.competenceVoService.create(competenceJson);
            return this.buildHttpResultW(result);
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    @PostMapping(value = "/batchCreate")
    @ApiOperation(value = "批量创建功能/菜单", notes = "创建功能/菜单，必须要传递菜单对象，并且菜单对象ID不能为空")
    public ResponseModel create(@ApiParam("功能/菜单实体信息") @RequestBody JSONArray competences) {
        
        try {
            // The batch call returns nothing, so the response carries no created objects, only the
            // plain result from buildHttpResult.
            this.competenceVoService.create(competences);
            return this.buildHttpResult();
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    @PatchMapping
    @ApiOperation(value = "修改功能/菜单", notes = "修改功能/菜单")
    public ResponseModel update(@ApiParam("功能/菜单实体信息") @RequestBody JSONObject competenceJson) {
        try {
            // Update follows the same path as single create: the raw JSONObject goes in and the
            // returned CompetenceVo is wrapped with buildHttpResultW.
            CompetenceVo result = this.competenceVoService.update(competenceJson);
            return this.buildHttpResultW(result);
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    @PostMapping(value = "/updateStatus")
    @ApiOperation("修改指定的功能状态")
    public ResponseModel updateStatus(
            @ApiParam("功能业务编号") @RequestParam("code") String code,
            @ApiParam("flag 标识（true：启用操作；false：禁用操作）") @RequestParam("flag") Boolean flag) {
        try {
            // Both parameters are required, so Spring rejects a request missing code or flag
            // before this method runs. The Boolean is forwarded unchanged, e.g. flag=false reaches
            // the service as Boolean.FALSE.
            this.competenceVoService.updateStatus(code, flag);
            return this.buildHttpResult();
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    @PostMapping(value = "/deleteByCode")
    @ApiOperation("修改指定的功能状态")
    public ResponseModel deleteByCode(@ApiParam("功能业务编号") @RequestParam("code") String competenceCode) {
        try {
            // The request parameter is named code but is bound to competenceCode. Deletion is
            // requested by that business code alone, with no tenant argument.
            this.competenceVoService.deleteByCode(competenceCode);
            return this.buildHttpResult();
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    /**
     * 查询当前操作者所拥有的功能集注：
     * 1.对当前用户的角色名称与yml配置的管理员角色信息取交集，判定是否具有管理员角色,如果具有管理员权限，该接口直接返回约定的null
     * 2.如果当前用户的角色没有包含管理员权限，那么就会查询当前用户所拥有的所有功能集注：这里可能会存在当前用户还未分配功能权限的情况，如果在这里没有发现功能集competences有值，那么这里就会返回一个空的功能数组
     * 3.查询指定父级功能下，能够被这些角色访问的viewItem为true的，处于正常状态的功能注
     * 此方法包含功能/菜单的信息整合
     *
     * @param status       可能的状态信息
     * @param codeOrComment 可能作为查询条件的功能按钮业务编号或者说明信息(支持模糊查询)
     */
    @ApiOperation(value = " 该方法按照当前操作者所拥有的一个或者多个角色信息的code信息，" +
            "1.对当前用户的角色名称与yml配置的管理员角色信息取交集，" +
            "判定是否具有管理员角色,如果具有管理员权限，该接口直接返回约定的null" +
            "2.如果当前用户的角色没有包含管理员权限，那么就会查询当前用户所拥有的所有功能集注：" +
            "这里可能会存在当前用户还未分配功能权限的情况，如果在这里没有发现功能集competences有值，那么这里就会返回一个空的功能数组" +
            "3.查询指定父级功能下，能够被这些角色访问的viewItem为true的，处于正常状态的功能注：" +
            "此方法包含功能/菜单的信息整合", notes = "如果没有传入parentId信息，则认为是针对根级功能做以上查询。并且只显示状态正确的那些功能")
    @RequestMapping(value = "/findByViewItemAndCurrentUser", method = RequestMethod.GET)
    public ResponseModel findByViewItemAndCurrentUser(
            @RequestParam(name = "viewItem") @ApiParam(name = "viewItem", value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的") Boolean viewItem,
            @RequestParam(name = "status", required = false) @ApiParam(name = "status", value = "可能的状态信息（可以不传入，但如果传入则只能是1,或者0）") Integer status,
            @RequestParam(name = "codeOrComment", required = false) @ApiParam(name = "codeOrComment", value = "可能作为查询条件的功能按钮业务编号或者说明信息（支持模糊查询）") String codeOrComment
    ) {
        try {
            // No tenant and no role codes are passed here, because the service works them out for
            // the current account itself. status and codeOrComment are optional, so if they are
            // omitted they are forwarded as null.
            Set<CompetenceVo> competenceVos = competenceVoService.findByViewItemAndCurrentAccount(viewItem, status, codeOrComment);
            // The Set goes to buildHttpResult with no null or empty check, so whatever the service
            // returns, including null, reaches the response helper directly.
            return buildHttpResult(competenceVos);
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    @ApiOperation(value = "查询指定的角色roleCode查询已绑定的功能信息，且这些功能状态符合查询的要求，" +
            "注：1.该接口会对当前用户的角色名称与yml配置的管理员角色信息取交集，" +
            "判定是否具有管理员角色,如果具有管理员权限，该接口直接返回约定的null" +
            "2.如果当前用户的角色没有包含管理员权限，那么就会查询当前用户所拥有的所有功能集注：" +
            "这里可能会存在当前用户还未分配功能权限的情况，如果在这里没有发现功能集competences有值，那么这里就会返回一个空的功能数组" +
            "3.查询指定父级功能下，能够被这些角色访问的viewItem为true的，处于正常状态的功能")
    @RequestMapping(value = "/findByRoleCodesAndStatus", method = RequestMethod.GET)
    public ResponseModel findByRoleCodesAndStatus(
            @RequestParam(name = "viewItem") @ApiParam(name = "viewItem", value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的") Boolean viewItem,
            @RequestParam(name = "roleCodes") @ApiParam(name = "roleCodes", value = "指定的角色code（可以是多个），如是ADMIN、VISITOR") String[] roleCodes,
            @RequestParam(name = "status", required = false) @ApiParam(name = "status", value = "状态（1正常/0禁用），这个状态信息不用必须，如果不传入则表示无论功能处于何种状态，都满足查询要求", required = false) Integer status,
            @RequestParam(name = "codeOrComment", required = false) @ApiParam(name = "codeOrComment", value = "可能作为查询条件的功能按钮业务编号或者说明信息（支持模糊查询）") String codeOrComment
    ) {
        try {
            // 获取当前登录用户的租户信息
            String tenantCode = TenantUtils.getTenantCode();
            // Unlike the current-user query, the role codes come from the request, e.g.
            // roleCodes=ADMIN,VISITOR binds to a two-element array. The tenant comes from
            // TenantUtils, and an omitted status arrives as null.
            Set<CompetenceVo> competenceVos = this.competenceVoService.findByViewItemAndRoleCodesAndStatus(viewItem, tenantCode, roleCodes, status, codeOrComment);
            return this.buildHttpResult(competenceVos);
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }

    /**
     * 根据功能/菜单Code查询绑定的接口信息
     *
     * @param competenceCode 指定的功能/菜单的业务编号信息
     */
    @ApiOperation(value = "根据功能/菜单Code查询绑定的接口信息")
    @GetMapping(value = "/findByCompetenceCode")
    public ResponseModel findByCompetenceCode(
            @RequestParam(name = "competenceCode") @ApiParam(name = "competenceCode", value = "指定的功能/菜单的业务编号信息") String competenceCode
    ) {
        try {
            // One competence is looked up by its business code and handed to buildHttpResult
            // without checks, so a lookup that finds nothing passes on whatever the service
            // returns.
            CompetenceVo competenceVo = this.competenceVoService.findByCompetenceCode(competenceCode);
            return this.buildHttpResult(competenceVo);
        } catch (RuntimeException re) {
            LOGGER.error(re.getMessage(), re);
            return this.buildHttpResultForException(re);
        }
    }
}
