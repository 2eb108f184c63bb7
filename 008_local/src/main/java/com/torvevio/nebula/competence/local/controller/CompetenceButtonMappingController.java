/*
 * Exposes PATCH endpoints under /v1/competences/competenceButtonMapping that link buttons to
 * competences, and each one hands its request parameters unchanged to the injected
 * CompetenceButtonMappingService. Binding and rebinding each come in two directions: one button
 * with many competence codes, or many button codes with one competence. The URL path and parameter
 * names pick the direction, while the Java overloads are told apart by argument types. Every
 * handler catches Exception, logs it with its stack trace and returns the inherited
 * buildHttpResultForException response, so service exceptions do not propagate. Success returns
 * the inherited data-less buildHttpResult.
 */
package com.torvevio.nebula.competence.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.competence.sdk.service.CompetenceButtonMappingService;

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
 * CompetenceButtonMapping 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/v1/competences/competenceButtonMapping")
public class CompetenceButtonMappingController extends BaseController {

	private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceButtonMappingController.class);
	
	@Autowired
	private CompetenceButtonMappingService competenceButtonMappingService;
	
	/**
	 * Spring fills competenceCodes from a comma-separated value or from repeated parameters, for
	 * example competenceCodes=c1,c2 gives ["c1","c2"]. Both parameters are required, so a request
	 * missing either one is rejected before this method runs.
	 */
	@ApiOperation(value = "建立指定按钮和指定接口的绑定关系(指定一个按钮和多个功能)")
	@PatchMapping("/bindByButtonCodeAndCompetenceCodes")
	public ResponseModel bindButton(
			@RequestParam(name = "buttonCode") @ApiParam(name = "buttonCode", value = "指定的按钮编号信息") String buttonCode,
			@RequestParam(name = "competenceCodes") @ApiParam(name = "competenceCodes", value = "指定的功能业务编号信息(可一个或者多个)") String[] competenceCodes) {
		try {
			competenceButtonMappingService.bindButton(buttonCode, competenceCodes);
			return this.buildHttpResult();
		} catch (Exception e) {
			// The stack trace is logged here because the exception is swallowed once it has been
			// turned into a response.
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}
	
	/**
	 * This handler has the same Java name as the one above but binds in the opposite direction,
	 * with an array of buttons and a single competence. The request parameter actually bound is
	 * buttonCodes, even though the ApiParam name says buttonCode.
	 */
	@ApiOperation(value = "建立指定按钮和指定接口的绑定关系(指定一个按钮和多个功能)")
	@PatchMapping("/bindByButtonCodesAndCompetenceCode")
	public ResponseModel bindButton(
			@RequestParam(name = "buttonCodes") @ApiParam(name = "buttonCode", value = "指定的按钮编号信息(可一个或者多个)") String[] buttonCodes,
			@RequestParam(name = "competenceCode") @ApiParam(name = "competenceCode", value = "指定的功能业务编号信息") String competenceCode) {
		try {
			competenceButtonMappingService.bindButton(buttonCodes, competenceCode);
			return this.buildHttpResult();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}
	
	/**
	 * Unbinding is offered here only in the one-button, many-competences direction.
	 */
	@ApiOperation(value = "取消指定按钮和指定接口的绑定关系")
	@PatchMapping("/unbindByButtonCodeAndCompetenceCodes")
	public ResponseModel unbindButton(
			@RequestParam(name = "buttonCode") @ApiParam(name = "buttonCode", value = "指定的按钮编号信息") String buttonCode, 
			@RequestParam(name = "competenceCodes") @ApiParam(name = "competenceCodes", value = "指定的接口编号信息(可一个或者多个)") String[] competenceCodes){
		try {
			competenceButtonMappingService.unbindButton(buttonCode, competenceCodes);
			return this.buildHttpResult();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}
	
	/**
	 * competenceCodes is optional here, so a request without it passes null to reBindButton, and
	 * the service decides what a null list means for the rebind.
	 */
	@ApiOperation(value="取消给定的一个buttonCode和所有的功能绑定关系，并重新为button绑定当前这批功能信息")
	@PatchMapping("/reBindByButtonCodeAndCompetenceCodes")
	public ResponseModel reBindRole(
			@RequestParam(name = "buttonCode") @ApiParam(name = "buttonCode", value = "指定的按钮编号信息") String buttonCode, 
			@RequestParam(name = "competenceCodes", required = false) @ApiParam(name = "competenceCodes", value = "指定的功能编号信息(可一个或者多个)") String[] competenceCodes) {
		try {
			competenceButtonMappingService.reBindButton(buttonCode, competenceCodes);
			return this.buildHttpResult();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}
	

	/**
	 * This mirrors the rebind above but is keyed on one competence: buttonCodes is optional and
	 * may reach the service as null, while competenceCode is required.
	 */
	@ApiOperation(value="取消给定的一个buttonCode和所有的功能绑定关系，并重新为button绑定当前这批功能信息")
	@PatchMapping("/reBindByButtonCodesAndCompetenceCode")
	public ResponseModel reBindRole(
			@RequestParam(name = "buttonCodes", required = false) @ApiParam(name = "buttonCodes", value = "指定的按钮编号信息(可一个或者多个)") String[] buttonCodes, 
			@RequestParam(name = "competenceCode") @ApiParam(name = "competenceCode", value = "指定的功能编号信息") String competenceCode) {
		try {
			competenceButtonMappingService.reBindButton(buttonCodes, competenceCode);
			return this.buildHttpResult();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}
}
