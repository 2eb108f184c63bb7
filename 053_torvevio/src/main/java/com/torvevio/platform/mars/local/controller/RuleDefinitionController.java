/*
 * Exposes REST endpoints for rule definitions under /v1/mars/ruleDefinitions and leaves the actual
 * work to RuleDefinitionService. The write endpoints (create, update, updateVersion) use fastjson
 * to turn the runtimeDefinition string into a RuleDefinitionEntity and the layoutContent string
 * into a JSONObject, then hand both to the service. Create and update also pass the request's
 * remaining parameters along as a map. The read endpoints call the service directly, and the
 * detail lookup first copies its result through a whitelist of association paths. Each endpoint
 * catches RuntimeException, logs it and returns the exception response built by BaseController.
 */
package com.torvevio.platform.mars.local.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.platform.common.controller.BaseController;
import com.torvevio.platform.common.controller.model.ResponseModel;
import com.torvevio.platform.common.service.NebulaToolkitService;
import com.torvevio.platform.mars.entity.RuleDefinitionEntity;
import com.torvevio.platform.mars.service.RuleDefinitionService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 规则定义控制器.
 */
@RestController
@RequestMapping("/v1/mars/ruleDefinitions")
public class RuleDefinitionController extends BaseController {

  /**
   * Every catch block uses this logger to record the message and full stack trace before the
   * exception becomes a response.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(RuleDefinitionController.class);
  /**
   * All creation, update, versioning and lookup logic is handed to this service; the controller
   * only parses input and shapes responses.
   */
  @Autowired
  private RuleDefinitionService ruleDefinitionEntityService;
  /**
   * Only findDetailsByCodeAndVersion uses this toolkit, to copy the loaded entity while keeping
   * just the whitelisted association paths.
   */
  @Autowired
  private NebulaToolkitService nebulaToolkitService;

  @ApiOperation(value = "针对一个新的规则定义，进行创建操作。注意：创建操作时，规则定义的基本信息和附属信息，都不能包含ID信息，具体的信息结构可参见文档示例")
  @PostMapping("")
  public ResponseModel create(
      @RequestParam(name = "runtimeDefinition") @ApiParam(name = "runtimeDefinition", value = "符合前后端规则定义数据结构描述的json信息") String runtimeDefinitionJson,
      @RequestParam(name = "layoutContent") @ApiParam(name = "layoutContent", value = "前端布局文件排版信息") String layoutContent,
      HttpServletRequest request) {
    // Holds every request parameter except the two bound to method arguments, so extra query or
    // form values still reach the service.
    Map<String, Object> params = new HashMap<>();
    Enumeration<String> names = request.getParameterNames();
    if (names != null) {
      while (names.hasMoreElements()) {
        String name = names.nextElement();
        if (!"runtimeDefinition".equals(name) && !"layoutContent".equals(name)) {
          String[] values = request.getParameterValues(name);
          // A parameter with one value is stored as a String and one with several as a String[]:
          // ?tag=a gives "a", while ?tag=a&tag=b gives {"a","b"}. Null or empty value arrays are
          // left out of the map.
          if (values != null && values.length == 1) {
            params.put(name, values[0]);
          } else if (values != null && values.length > 1) {
            params.put(name, values);
          }
        }
      }
    }
    // Parsing sits inside the try, so malformed JSON raises fastjson's runtime exception and comes
    // back as an error response rather than escaping the method.
    try {
      JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(runtimeDefinitionJson);
      // Parsing takes two steps, string to JSONObject and then JSONObject to entity, with fastjson
      // mapping field names onto RuleDefinitionEntity.
      RuleDefinitionEntity definition = com.alibaba.fastjson.JSON.toJavaObject(jsonObject, RuleDefinitionEntity.class);
      // The response returns the entity the service gives back, not the deserialized input, so it
      // reflects any changes the service made.
      definition = ruleDefinitionEntityService.create(definition, JSONObject.parseObject(layoutContent), params);
      return buildHttpResultW(definition);
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return buildHttpResultForException(e);
    }
  }

  @ApiOperation(value = "针对一个已有的规则定义，进行该规则定义的全量修改。所谓全量修改，就是之前的规则定义信息会全部作废")
  @PatchMapping("")
  public ResponseModel update(
      @RequestParam(name = "runtimeDefinition") @ApiParam(name = "runtimeDefinition", value = "符合前后端规则定义数据结构描述的json信息") String runtimeDefinitionJson,
      @RequestParam(name = "layoutContent") @ApiParam(name = "layoutContent", value = "前端布局文件排版信息") String layoutContent,
      HttpServletRequest request) {
    // This parameter-gathering loop repeats the one in create, so a change to how extra parameters
    // are collected has to be made in both places.
    Map<String, Object> params = new HashMap<>();
    Enumeration<String> names = request.getParameterNames();
    if (names != null) {
      while (names.hasMoreElements()) {
        String name = names.nextElement();
        if (!"runtimeDefinition".equals(name) && !"layoutContent".equals(name)) {
          String[] values = request.getParameterValues(name);
          if (values != null && values.length == 1) {
            params.put(name, values[0]);
          } else if (values != null && values.length > 1) {
            params.put(name, values);
          }
        }
      }
    }
    try {
      JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(runtimeDefinitionJson);
      RuleDefinitionEntity definition = com.alibaba.fastjson.JSON.toJavaObject(jsonObject, RuleDefinitionEntity.class);
      // Apart from this call to update instead of create, the flow matches create exactly.
      definition = ruleDefinitionEntityService.update(definition, JSONObject.parseObject(layoutContent), params);
      return buildHttpResultW(definition);
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return buildHttpResultForException(e);
    }
  }

  @ApiOperation(value = "通过给定的规则定义编号和版本信息，查询完整的规则描述。规则描述信息将基于持久层存储的规则定义")
  @RequestMapping(value = "/findDetailsByCodeAndVersion", method = RequestMethod.GET)
  public ResponseModel findDetailsByCodeAndVersion(
      @RequestParam(name = "code") @ApiParam(name = "code", value = "前端布局文件排版信息") String code,
      @RequestParam(name = "version") @ApiParam(name = "version", value = "前端布局文件排版信息") String version) {
    try {
      RuleDefinitionEntity result = ruleDefinitionEntityService.findDetailsByCodeAndVersion(code, version);
      // The copy keeps nodes together with their template, lock, aggregation and timer extensions,
      // inputs, outputs, and next links with both their from and to nodes. Sets become
      // LinkedHashSet and lists become ArrayList; any association not listed is not carried into
      // the copy.
      RuleDefinitionEntity target = nebulaToolkitService.copyObjectByWhiteList(result, RuleDefinitionEntity.class, LinkedHashSet.class, ArrayList.class,
          "nodes", "nodes.templateNode", "nodes.ruleLockExt", "nodes.ruleAggregationExt", "nodes.ruleTimerExt", "nodes.inputs", "nodes.outputs", "nodes.nexts",
          "nodes.nexts.fromNode", "nodes.nexts.toNode");
      // Unlike the other endpoints, this one returns its result through buildHttpResult rather
      // than buildHttpResultW.
      return super.buildHttpResult(target);
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return super.buildHttpResultForException(e);
    }
  }

  @ApiOperation(value = "按照给定的模板编码和版本，查询模板文件内容。")
  @GetMapping("/findContentByCodeAndVersion")
  public ResponseModel findContentByCodeAndVersion(
      @ApiParam(name = "code", value = "模板编码", required = true) @RequestParam(name = "code") String code,
      @ApiParam(name = "version", value = "版本", required = true) @RequestParam(name = "version") String version) {
    try {
      // Returns the stored content string for the given code and version, with no further parsing
      // here.
      String content = ruleDefinitionEntityService.findContentByCodeAndVersion(code, version);
      return buildHttpResultW(content);
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return super.buildHttpResultForException(e);
    }
  }

  /**
   * When the client gives no size, the page size defaults to 50 and paging starts at page 0. Code
   * and desc are optional, arrive as null when absent, and go to the service unchanged.
   */
  @ApiOperation("分页查询当前已建立的所有规则定义信息")
  @RequestMapping(value = "/findByConditions", method = RequestMethod.GET)
  public ResponseModel findByConditions(@PageableDefault(50) @ApiParam(name = "pageable", value = "分页参数，当指定page时为查询当前页码（页码从0开始）；当指定size时，为指定每页大小，默认为50") Pageable pageable,
      @RequestParam(name = "code", required = false) @ApiParam(value = "规则定义编号（可以不传入）", required = false) String code, @RequestParam(name = "desc", required = false) @ApiParam(value = "规则定义描述（可以不传入）", required = false) String desc) {
    try {
      Page<RuleDefinitionEntity> result = ruleDefinitionEntityService.findByConditions(pageable, code, desc);
      return buildHttpResultW(result);
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return super.buildHttpResultForException(e);
    }
  }

  @ApiOperation("查询当前已创建的所有规则定义基本信息，并按照创建时间进行排序")
  @GetMapping(value = "/findAll")
  public ResponseModel findAll() {
    try {
      // Takes no parameters; the service decides what is returned and in what order.
      List<RuleDefinitionEntity> result = ruleDefinitionEntityService.findAll();
      return buildHttpResultW(result);
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return buildHttpResultForException(e);
    }
  }

  /**
   * Unlike create and update, this endpoint takes no HttpServletRequest, so extra request
   * parameters are not collected or forwarded.
   */
  @ApiOperation("版本升级")
  @PostMapping("/updateVersion")
  public ResponseModel updateVersion(
      @RequestParam(name = "runtimeDefinition") @ApiParam(name = "runtimeDefinition", value = "符合前后端规则定义数据结构描述的json信息") String runtimeDefinitionJson,
      @RequestParam(name = "layoutContent") @ApiParam(name = "layoutContent", value = "前端布局文件排版信息") String layoutContent,
      @RequestParam(name = "newVersion") String newVersion) {
    try {
      JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(runtimeDefinitionJson);
      RuleDefinitionEntity definition = com.alibaba.fastjson.JSON.toJavaObject(jsonObject, RuleDefinitionEntity.class);
      // The target version arrives as a separate parameter and goes to the service beside the
      // definition parsed from runtimeDefinition and the layout object.
      definition = ruleDefinitionEntityService.updateVersion(definition, newVersion, JSONObject.parseObject(layoutContent));
      return buildHttpResultW(definition);
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return buildHttpResultForException(e);
    }
  }
}
