/*
 * Exposes REST endpoints that create, update, enable or disable, delete and query competence
 * (function/menu) records. Most handlers pass request data unchanged to CompetenceVoService, but
 * one lookup goes to CompetenceCacheVoService instead. Request bodies arrive as fastjson
 * JSONObject or JSONArray and are not converted here. The role-based query adds the tenant code
 * from TenantUtils before calling the service. Each handler catches only RuntimeException, logs it
 * and returns the inherited exception response; other throwables propagate to the framework.
 */
package com.torvevio.nebula.competence.local.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.sdk.service.CompetenceCacheVoService;
import com.torvevio.nebula.competence.sdk.service.CompetenceVoService;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import io.swagger.annotations.Api;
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

@Api(tags = {"功能菜单"})
@RestController
@RequestMapping(value = "/v1/competences/competences")
public class CompetenceVoController extends BaseController {
	private static final Logger log = LoggerFactory.getLogger(CompetenceVoController.class);

	// Optional injection: if no CompetenceVoService bean exists, the field stays null. Each call
	// below then throws NullPointerException, which is a RuntimeException, so the request ends in
	// the exception response rather than the application failing at startup.
	@Autowired(required = false)
	private CompetenceVoService competenceVoService;

	// Also optional; only findCacheByCompetenceCode uses it, so a missing cache service affects
	// only that endpoint.
	@Autowired(required = false)
	private CompetenceCacheVoService competenceCacheVoService;

	// Maps to the controller's base path itself. The single-object body makes Java choose the
	// create(JSONObject) service overload, and the created value object is returned through
	// buildHttpResultW.
	@PostMapping("")
	@ApiOperation(value = "创建功能/菜单", notes = "创建功能/菜单，必须要传递菜单对象，并且菜单对象ID不能为空")
	public ResponseModel create(@ApiParam(value = "功能/菜单实体信息") @RequestBody JSONObject competenceJson) {
		try {
			CompetenceVo result = competenceVoService.create(competenceJson);
			return super.buildHttpResultW(result);
		} catch (RuntimeException e) {
			log.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	/**
	 * 批量创建功能
	 *
	 * @param competences Json数组
	 */
	@PostMapping("/batchCreate")
	@ApiOperation(value = "批量创建功能/菜单", notes = "创建功能/菜单，必须要传递菜单对象，并且菜单对象ID不能为空")
	public ResponseModel create(@ApiParam(value = "功能/菜单实体信息") @RequestBody JSONArray competences) {
		try {
			// Shares its name with the single create and is told apart by parameter type, while
			// Spring routes it by the /batchCreate path. The array goes to the service's JSONArray
			// overload, whose result is not returned, so the response carries no created objects.
			competenceVoService.create(competences);
			return super.buildHttpResult();
		} catch (RuntimeException e) {
			log.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	// Has no path of its own, so updates use PATCH on the base path while creation uses POST on
	// that same path.
	@PatchMapping
	@ApiOperation(value = "修改功能/菜单", notes = "修改功能/菜单")
	public ResponseModel update(@ApiParam(value = "功能/菜单实体信息") @RequestBody JSONObject competenceJson) {
		try {
			CompetenceVo result = competenceVoService.update(competenceJson);
			return super.buildHttpResultW(result);
		} catch (RuntimeException e) {
			log.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@PostMapping("/updateStatus")
	@ApiOperation("修改指定的功能状态")
	public ResponseModel updateStatus(
	        @ApiParam("功能业务编号") @RequestParam("code") String code,
			@ApiParam("flag 标识（true：启用操作；false：禁用操作）")  @RequestParam("flag") Boolean flag) {
		try {
			// flag is a required parameter, so Spring rejects a request without it before this
			// line; per the parameter description, true enables and false disables.
			this.competenceVoService.updateStatus(code, flag);
			return super.buildHttpResult();
		} catch (RuntimeException e) {
			log.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@PostMapping("/deleteByCode")
	@ApiOperation("修改指定的功能状态")
	public ResponseModel deleteByCode(@ApiParam("功能业务编号") @RequestParam("code") String competenceCode) {
		try {
			// Deletion is keyed only by the business code; no tenant code is read or passed.
			this.competenceVoService.deleteByCode(competenceCode);
			return super.buildHttpResult();
		} catch (RuntimeException e) {
			log.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "获取当前用户菜单信息(直接查询数据库)",
			notes = "如果没有传入parentId信息，则认为是针对根级功能做以上查询。并且只显示状态正确的那些功能")
	@RequestMapping(value = "/findByViewItemAndCurrentUser", method = RequestMethod.GET)
	public ResponseModel findByViewItemAndCurrentUser(
			@RequestParam(name = "viewItem") @ApiParam(
					name = "viewItem",
					value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的") Boolean viewItem,
			@RequestParam(name = "status", required = false) @ApiParam(
					name = "status",
					value = "可能的状态信息（可以不传入，但如果传入则只能是1,或者0）") Integer status,
			@RequestParam(name = "codeOrComment", required = false) @ApiParam(
					name = "codeOrComment",
					value = "可能作为查询条件的功能按钮业务编号或者说明信息（支持模糊查询）") String codeOrComment
	) {
		try {
			// No tenant or role is supplied from here; the method name indicates the current
			// account is resolved inside the service. An absent status or codeOrComment arrives as
			// null, and the parameter descriptions mark both as optional filters.
			Set<CompetenceVo> competenceVos = this.competenceVoService.findByViewItemAndCurrentAccount(viewItem, status, codeOrComment);
			return super.buildHttpResult(competenceVos);
		} catch (RuntimeException e) {
			log.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation("查询指定的角色roleCode查询已绑定的功能信息，且这些功能状态符合查询的要求，"
	        + "注：1.该接口会对当前用户的角色名称与yml配置的管理员角色信息取交集，判定是否具有管理员角色,如果具有管理员权限，该接口直接返回约定的null"
            + "2.如果当前用户的角色没有包含管理员权限，那么就会查询当前用户所拥有的所有功能集注：这里可能会存在当前用户还未分配功能权限的情况，如果在这里没有发现功能集competences有值，那么这里就会返回一个空的功能数组"
            + "3.查询指定父级功能下，能够被这些角色访问的viewItem为true的，处于正常状态的功能")
	@RequestMapping(value = "/findByRoleCodesAndStatus", method = RequestMethod.GET)
	public ResponseModel findByRoleCodesAndStatus(
			@RequestParam(name = "viewItem") @ApiParam(
					name = "viewItem",
					value = "是否是功能菜单上的功能栏目1：需要显示的；0：不需要显示的") Boolean viewItem,
			@RequestParam(name = "roleCodes") @ApiParam(
					name = "roleCodes",
					value = "指定的角色code（可以是多个），如是ADMIN、VISITOR") String[] roleCodes,
			@RequestParam(name = "status", required = false) @ApiParam(
					name = "status",
					value = "状态（1正常/0禁用），这个状态信息不用必须，如果不传入则表示无论功能处于何种状态，都满足查询要求",
					required = false) Integer status,
			@RequestParam(name = "codeOrComment", required = false) @ApiParam(
					name = "codeOrComment",
					value = "可能作为查询条件的功能按钮业务编号或者说明信息（支持模糊查询）") String codeOrComment
	) {
		try {
		    // Spring binds roleCodes from repeated parameters or a comma-separated value such as
		    // ADMIN,VISITOR into the array. The tenant comes from TenantUtils, not from the
		    // request parameters.
		    String tenantCode = TenantUtils.getTenantCode();
			Set<CompetenceVo> competenceVos = this.competenceVoService.findByViewItemAndRoleCodesAndStatus(viewItem, 
			        tenantCode, roleCodes, status, codeOrComment);
			return super.buildHttpResult(competenceVos);
	    } catch (RuntimeException e) {
			log.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation("根据功能/菜单Code查询绑定的接口信息")
	@GetMapping("/findByCompetenceCode")
	public ResponseModel<CompetenceVo> findByCompetenceCode(@RequestParam(name = "competenceCode") @ApiParam(
			name = "competenceCode",
			value = "指定的功能/菜单的业务编号信息") String competenceCode) {
		try {
			// Reads through CompetenceVoService, while the endpoint below with the same parameter
			// reads through the cache service. Both wrap whatever the service returns, including
			// null, with buildHttpResult.
			CompetenceVo competenceVo = this.competenceVoService.findByCompetenceCode(competenceCode);
			return super.buildHttpResult(competenceVo);
		} catch (RuntimeException e) {
			log.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

	@ApiOperation("根据功能/菜单Code查询绑定的接口信息")
	@GetMapping("/findCacheByCompetenceCode")
	public ResponseModel<CompetenceVo> findCacheByCompetenceCode(@RequestParam(name = "competenceCode") @ApiParam(
			name = "competenceCode",
			value = "指定的功能/菜单的业务编号信息") String competenceCode) {
		try {
			// Takes the same parameter and returns the same response type as findByCompetenceCode,
			// but the lookup goes to CompetenceCacheVoService, so the result depends on that
			// service rather than on CompetenceVoService.
			CompetenceVo competenceVo = this.competenceCacheVoService.findCacheByCompetenceCode(competenceCode);
			return super.buildHttpResult(competenceVo);
		} catch (RuntimeException e) {
			log.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}

}
