/*
 * Provides HTTP endpoints to create and update personalization templates for query-engine views
 * and to read them back by view code or by template code, all delegated to
 * PersonalizationTemplateVoService. Request bodies arrive as fastjson JSONObject and are converted
 * to PersonalizationTemplateVo before they reach the service. Every handler catches
 * RuntimeException, logs it and returns the inherited exception response.
 */
package com.torvevio.nebula.europa.local.controller;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.europa.sdk.service.PersonalizationTemplateVoService;
import com.torvevio.nebula.europa.sdk.vo.PersonalizationTemplateVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 个性化样式模板 Controller
 */
@Api(value = "PersonalizationTemplateController", tags = {"数据查询引擎（）个性化样式设定管理相关的http接口调用"})
@RestController
@RequestMapping(value = "/v1/europa/personalizations")
public class PersonalizationTemplateController extends BaseController {
    // Injection is required, so startup fails if no PersonalizationTemplateVoService bean exists.
    @Autowired
    private PersonalizationTemplateVoService personalizationTemplateVoService;

    private static final Logger LOGGER = LoggerFactory.getLogger(PersonalizationTemplateController.class);

    @ApiOperation(value = "创建一个新的个性化设定样式")
    @RequestMapping(value = "", method = RequestMethod.POST)
    public ResponseModel create(@RequestBody JSONObject jsonObject) {
        try {
            // fastjson maps the body onto the VO by property name; keys with no matching property
            // are ignored, and missing keys leave fields at their defaults.
            PersonalizationTemplateVo personalizationTemplate = JSONObject.toJavaObject(jsonObject, PersonalizationTemplateVo.class);

            // Any value the service returns is not used. The response is built from the same VO
            // instance that was passed in, so it reflects whatever state that instance holds after
            // the call.
            personalizationTemplateVoService.create(personalizationTemplate);
            return this.buildHttpResultW(personalizationTemplate);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "修改一个新的个性化设定样式")
    @RequestMapping(value = "", method = RequestMethod.PATCH)
    public ResponseModel update(@RequestBody JSONObject jsonObject) {
        try {
            PersonalizationTemplateVo personalizationTemplate = JSONObject.toJavaObject(jsonObject, PersonalizationTemplateVo.class);

            // Update mirrors create: it uses the same conversion and echoes the submitted
            // instance, with no identifier taken from the URL.
            personalizationTemplateVoService.update(personalizationTemplate);
            return this.buildHttpResultW(personalizationTemplate);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(
            value = "返回当前操作者对某一个数据视图最匹配的（优先级最高的）展示样式模板信息（其它优先级较低的都不会展示）。",
            notes = "如果没有找到任何个性化样式模板信息，则按照指定的数据视图的默认展示样式信息进行返回"
    )
    @RequestMapping(value = "/findEffectiveByCurrentUser", method = RequestMethod.GET)
    public ResponseModel findEffectiveByCurrentUser(@RequestParam(name = "europaInfoCode") String europaInfoCode) {
        try {
            // Only the view code is passed, so identifying the current user and choosing the
            // highest-ranked template both happen inside the service.
            PersonalizationTemplateVo personalizationTemplate = personalizationTemplateVoService.findEffectiveByCurrentUser(europaInfoCode);
            return this.buildHttpResult(personalizationTemplate);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation("返回当前操作者对某一个数据视图匹配的所有展示样式模板信息。")
    @RequestMapping(value = "/findDetailsByEuropaInfoCode", method = RequestMethod.GET)
    public ResponseModel findDetailsByEuropaInfoCode(@RequestParam(name = "europaInfoCode") String europaInfoCode) {
        try {
            // The result is a Set, so elements equal under the VO's equality appear once, and the
            // type itself guarantees no order.
            Set<PersonalizationTemplateVo> personalizationTemplates = personalizationTemplateVoService.findDetailsByEuropaInfoCode(europaInfoCode);
            return this.buildHttpResult(personalizationTemplates);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation("按照个性化设定信息的业务编号，返回这个个性化设定信息已经关联的所有业务维度信息")
    @RequestMapping(value = "/findDetailsByCode", method = RequestMethod.GET)
    public ResponseModel findDetailsByCode(@RequestParam(name = "code") String code) {
        try {
            // This looks up by the template's own code rather than the view code, and whatever the
            // service returns, null included, goes straight to the response builder.
            PersonalizationTemplateVo personalizationTemplate = personalizationTemplateVoService.findDetailsByCode(code);
            return this.buildHttpResult(personalizationTemplate);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }
}
