/*
 * Serves create, update, delete and lookup operations for buttons under the same base path as
 * ButtonController. Each endpoint hands its input unchanged to ButtonVoService and wraps the
 * result in a ResponseModel. Create and update accept raw JSON bodies, so field checks can only
 * happen in the service. Most handlers catch only RuntimeException, while findByCode catches any
 * Exception.
 */
package com.torvevio.nebula.competence.local.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.competence.sdk.service.ButtonVoService;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 描述:按钮增删改查相关控制器
 * </p>
 *
 */
@Api(tags = "按钮管理")
@RestController
@RequestMapping("/v1/competences/buttons")
public class ButtonVoController extends BaseController {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ButtonVoController.class);
	
	/**
	 * 按钮服务接口
	 */
	@Autowired
	private ButtonVoService buttonVoService;

    /**
     * An empty mapping value puts this endpoint at the base path itself, so a POST to
     * /v1/competences/buttons creates one button.
     */
    @PostMapping("")
    @ApiOperation(value = "创建按钮", notes = "创建按钮，必须要传递菜单对象，并且菜单对象ID不能为空")
    public ResponseModel create(@ApiParam("按钮实体信息") @RequestBody JSONObject button) {
        try {
            ButtonVo result = buttonVoService.create(button);
            return this.buildHttpResultW(result);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @PostMapping("/batchCreate")
    @ApiOperation(value = "批量创建按钮", notes = "创建按钮，必须要传递菜单对象，并且菜单对象ID不能为空")
    public ResponseModel batchCreate(@ApiParam("按钮实体信息") @RequestBody JSONArray buttons) {
        try {
            // A JSONArray body selects the service's list-returning create overload rather than
            // the single-object one used by create.
            List<ButtonVo> results = buttonVoService.create(buttons);
            return this.buildHttpResult(results);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    /**
     * With no path given, this is PATCH on the base path. It differs from create only in its HTTP
     * method and the service method it calls.
     */
    @PatchMapping
    @ApiOperation(value = "修改按钮", notes = "修改按钮")
    public ResponseModel update(@ApiParam("按钮实体信息") @RequestBody JSONObject button) {
        try {
            ButtonVo result = buttonVoService.update(button);
            return this.buildHttpResultW(result);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @DeleteMapping("/deleteByCode")
    @ApiOperation(value = "根据code删除按钮", notes = "根据code删除按钮")
    public ResponseModel deleteByCode(@ApiParam(name = "code", value = "按钮编码", required = true) @RequestParam String code) {
        try {
            // Nothing is returned on success, so an empty ResponseModel signals that the deletion
            // went through, while a service failure comes back as an error response.
            buttonVoService.deleteByCode(code);
            return this.buildHttpResult();
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }
	
	@ApiOperation("按照按钮的业务编号进行查询")
    @GetMapping("findByCode")
	public ResponseModel findByCode(
			@RequestParam(name = "code") 
			@ApiParam(name = "code", value = "指定的按钮的业务编号") 
			String code) {
		try {
			// Whatever the service returns is passed to buildHttpResult as is, because the
			// controller itself does no not-found check.
			ButtonVo buttonVo = this.buttonVoService.findByCode(code);
			return this.buildHttpResult(buttonVo);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}

    @GetMapping("findByCompetenceCode")
    @ApiOperation(value = "根据功能/菜单业务编号查询按钮", notes = "根据功能/菜单业务编号查询按钮")
    public ResponseModel findByCompetenceCode(
        @ApiParam(name = "competenceCode", value = "功能/菜单业务编号", required = true)
        @RequestParam("competenceCode") String competenceCode) {
        try {
            // @RequestParam is required by default, so Spring rejects a request without
            // competenceCode before this method runs.
            List<ButtonVo> result = buttonVoService.findByCompetenceCode(competenceCode);
            return this.buildHttpResult(result);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

	
	@GetMapping("/findByRoleCodesAndCompetenceCodes")
	@ApiOperation("按照指定的角色业务编码和功能业务编号，查询已经绑定的按钮信息（当然是当前的二级租户下的）")
	public ResponseModel findByRoleCodesAndCompetenceCodes(
		@ApiParam(name = "roleCodes", value = "指定的角色业务编码(可以一个，也可以多个)", required = true)
		@RequestParam("roleCodes") String[] roleCodes,
		@ApiParam(name = "competenceCodes", value = "指定的功能业务编码（可以一个也可以多个）", required = true)
		@RequestParam("competenceCodes") String[] competenceCodes) {
		try {
			// Both arrays accept comma-separated values, so roleCodes=r1,r2&competenceCodes=c1
			// binds two role codes and one competence code. The tenant is not a parameter here, so
			// any tenant scoping is done by the service.
			List<ButtonVo> result = this.buttonVoService.findByRoleCodesAndCompetenceCodes(roleCodes, competenceCodes);
			return this.buildHttpResult(result);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}
}
