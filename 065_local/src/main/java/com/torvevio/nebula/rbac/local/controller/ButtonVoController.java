/*
 * Serves the read side of buttons under the same /v1/rbac/buttons base path as ButtonController,
 * returning ButtonVo objects from ButtonVoService: by id, by code, by top-level menu, by role code
 * plus menu, and for the currently authenticated account. Each handler calls the service once and
 * wraps the result with buildHttpResult, converting a caught exception into a logged error
 * response. Only findByCurrentUser reads state outside its parameters, taking the account name
 * from the Spring Security context of the current request.
 */
package com.torvevio.nebula.rbac.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.rbac.sdk.service.ButtonVoService;
import com.torvevio.nebula.rbac.sdk.vo.ButtonVo;
import com.google.common.collect.Lists;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/rbac/buttons")
public class ButtonVoController extends BaseController {

  private static final Logger LOGGER = LoggerFactory.getLogger(ButtonVoController.class);

  /**
   * Despite its name this field holds a ButtonVoService, the read-side service, not the
   * ButtonService used by ButtonController.
   */
  @Autowired
  private ButtonVoService buttonService;
  

  @ApiOperation(value = "根据按钮id查询按钮信息(包括关联信息)")
  @GetMapping("findById")
  public ResponseModel findById(@RequestParam(name = "buttonId") @ApiParam(name = "buttonId", value = "指定的按钮的编号信息") String buttonId) {
    try {
      // The service result is wrapped as returned, with no check here for a missing button.
      ButtonVo buttonVo = buttonService.findById(buttonId);
      return this.buildHttpResult(buttonVo);
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      return this.buildHttpResultForException(e);
    }
  }


  @ApiOperation(value = "按照按钮的业务编号进行查询")
  @GetMapping("findByCode")
  public ResponseModel findByCode(@RequestParam(name = "code") @ApiParam(name = "code", value = "指定的按钮的业务编号") String code) {
    try {
      ButtonVo buttonVo = buttonService.findByCode(code);
      return this.buildHttpResult(buttonVo);
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      return this.buildHttpResultForException(e);
    }
  }
  
  
  @GetMapping("findByCurrentUser")
  @ApiOperation(
      value = "查询当前登录用户的按钮权限", 
      notes = "查询当前登录用户的按钮权限,如果当前登录用户有忽略权限的按钮，那就返回所有的权限按钮")
  public ResponseModel findByCurrentUser() {
    try {
      // account is assigned inside the if condition. The checks run left to right and stop at the
      // first false one, so getName is called only once an Authentication exists, and the service
      // runs only with a non-blank name.
      String account = null;
      SecurityContext securityContext = SecurityContextHolder
          .getContext();
      if (securityContext != null && securityContext.getAuthentication() != null
          && StringUtils.isNotBlank(account = securityContext.getAuthentication().getName())) {
        Set<ButtonVo> buttonVos = buttonService.findByAcconut(account);
        return this.buildHttpResult(buttonVos);
      }
      // Reached when there is no authentication or its name is blank; the caller then gets a
      // result with no data rather than an error.
      return this.buildHttpResult();
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      return this.buildHttpResultForException(e);
    }
  }


  /**
   * 根据菜单ID查询按钮
   * @param topCompetenceId
   * @return ResponseModel
   */
  @GetMapping("findByTopCompetenceId")
  @ApiOperation(
      value = "根据菜单ID查询按钮",
      notes = "根据菜单ID查询按钮"
  )
  public ResponseModel findByTopCompetenceId(
      @ApiParam(name = "competenceId", value = "按钮ID", required = true)
      @RequestParam(name = "topCompetenceId") String topCompetenceId) {
    try {
      // Unlike findById and findByCode, this handler catches only RuntimeException.
      Set<ButtonVo> result = buttonService.findByTopCompetenceId(topCompetenceId);
      return buildHttpResult(result);
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return this.buildHttpResultForException(e);
    }
  }
  
  
  /**
   * 按照指定的角色业务编码查询该角色下的按钮信息
   * @param roleCode 角色业务编号
   * @param topCompetenceId 功能菜单ID，为一级菜单的业务编号
   * @return ResponseModel
   */
  @GetMapping("findByRoleCodeAndCompetenceId")
  @ApiOperation(value = "按照按钮从属的角色业务编号和功能技术编号，查询按钮信息")
  public ResponseModel findByRoleCodeAndCompetenceId(
      @ApiParam(name = "roleCode", value = "角色业务编号") @RequestParam(name = "roleCode") String roleCode,
      @ApiParam(name = "topCompetenceId", value = "菜单的业务编号") @RequestParam(name = "topCompetenceId") String topCompetenceId) {
    try {
      // The service takes a list of role codes, so the single code is wrapped: roleCode=R1 becomes
      // [R1], and the result is the set the service returns for that one-element list under
      // topCompetenceId.
      Set<ButtonVo> result = buttonService
          .findByRoleCodesAndTopCompetenceId(Lists.newArrayList(roleCode), topCompetenceId);
      return buildHttpResult(result);
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return this.buildHttpResultForException(e);
    }
  }
}
