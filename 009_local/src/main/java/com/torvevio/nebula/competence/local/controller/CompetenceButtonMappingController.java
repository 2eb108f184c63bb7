/*
 * Exposes PATCH endpoints that bind, unbind or rebind buttons and competences by their codes,
 * handing each request straight to CompetenceButtonMappingService. Every handler follows the same
 * path: it calls the service, then returns the base controller's plain success result. If the call
 * throws, it logs the error and returns the base controller's exception response. The overloaded
 * pairs differ only in direction: one button with many competence codes, or many button codes with
 * one competence.
 */
package com.torvevio.nebula.competence.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.competence.sdk.service.CompetenceButtonMappingService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = { "功能和按钮关联服务" })
@RestController
@RequestMapping(value = "/v1/competences/competenceButtonMapping")
public class CompetenceButtonMappingController extends BaseController {

    // Shared by every handler, which logs the full stack trace before building the error response.
    private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceButtonMappingController.class);

    @Autowired
    private CompetenceButtonMappingService competenceButtonMappingService;

    @ApiOperation("建立指定按钮和指定接口的绑定关系(指定一个按钮和多个功能)")
    @PatchMapping("/bindByButtonCodeAndCompetenceCodes")
    public ResponseModel bindButton(
            @RequestParam(name = "buttonCode") @ApiParam(name = "buttonCode", value = "指定的按钮编号信息") String buttonCode,
            @RequestParam(name = "competenceCodes") @ApiParam(name = "competenceCodes", value = "指定的功能业务编号信息(可一个或者多个)") String[] competenceCodes) {
        try {
            this.competenceButtonMappingService.bindButton(buttonCode, competenceCodes);
            return super.buildHttpResult();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return super.buildHttpResultForException(e);
        }
    }

    @ApiOperation("建立指定按钮和指定接口的绑定关系(指定一个按钮和多个功能)")
    @PatchMapping("/bindByButtonCodesAndCompetenceCode")
    public ResponseModel bindButton(
            @RequestParam(name = "buttonCodes") @ApiParam(name = "buttonCode", value = "指定的按钮编号信息(可一个或者多个)") String[] buttonCodes,
            @RequestParam(name = "competenceCode") @ApiParam(name = "competenceCode", value = "指定的功能业务编号信息") String competenceCode) {
        try {
            this.competenceButtonMappingService.bindButton(buttonCodes, competenceCode);
            return super.buildHttpResult();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return super.buildHttpResultForException(e);
        }
    }

    @ApiOperation("取消指定按钮和指定接口的绑定关系")
    @PatchMapping("/unbindByButtonCodeAndCompetenceCodes")
    public ResponseModel unbindButton(
            @RequestParam(name = "buttonCode") @ApiParam(name = "buttonCode", value = "指定的按钮编号信息") String buttonCode,
            @RequestParam(name = "competenceCodes") @ApiParam(name = "competenceCodes", value = "指定的接口编号信息(可一个或者多个)") String[] competenceCodes) {
        try {
            this.competenceButtonMappingService.unbindButton(buttonCode, competenceCodes);
            return super.buildHttpResult();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return super.buildHttpResultForException(e);
        }
    }

    @ApiOperation("取消给定的一个buttonCode和所有的功能绑定关系，并重新为button绑定当前这批功能信息")
    @PatchMapping("/reBindByButtonCodeAndCompetenceCodes")
    public ResponseModel reBindRole(
            @RequestParam(name = "buttonCode") @ApiParam(name = "buttonCode", value = "指定的按钮编号信息") String buttonCode,
            @RequestParam(name = "competenceCodes", required = false) @ApiParam(name = "competenceCodes", value = "指定的功能编号信息(可一个或者多个)") String[] competenceCodes) {
        try {
            this.competenceButtonMappingService.reBindButton(buttonCode, competenceCodes);
            return super.buildHttpResult();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return super.buildHttpResultForException(e);
        }
    }

    @ApiOperation("取消给定的一个buttonCode和所有的功能绑定关系，并重新为button绑定当前这批功能信息")
    @PatchMapping("/reBindByButtonCodesAndCompetenceCode")
    public ResponseModel reBindRole(
            @RequestParam(name = "buttonCodes", required = false) @ApiParam(name = "buttonCodes", value = "指定的按钮编号信息(可一个或者多个)") String[] buttonCodes,
            @RequestParam(name = "competenceCode") @ApiParam(name = "competenceCode", value = "指定的功能编号信息") String competenceCode) {
        try {
            this.competenceButtonMappingService.reBindButton(buttonCodes, competenceCode);
            return super.buildHttpResult();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return super.buildHttpResultForException(e);
        }
    }
}
