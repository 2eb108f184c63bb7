/*
 * Exposes the write side of buttons under /v1/rbac/buttons: create, batch create, update, delete
 * by id or ids, and bind, rebind or unbind buttons to a role. Each handler passes its request data
 * straight to ButtonService and wraps the outcome in a ResponseModel through the BaseController
 * helpers. All handlers share one shape: a single service call inside try, and on a caught
 * exception the error is logged with its stack trace and turned into an error ResponseModel by
 * buildHttpResultForException. No state is shared between requests beyond the injected service.
 */
package com.torvevio.nebula.rbac.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.rbac.local.entity.ButtonEntity;
import com.torvevio.nebula.rbac.local.service.ButtonService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/rbac/buttons")
public class ButtonController extends BaseController {

  /**
   * One static logger for the class; every catch block passes the exception itself so the stack
   * trace is kept.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(ButtonController.class);

  /**
   * Field-injected by Spring; every handler below depends on it and does no work of its own
   * besides wrapping the result.
   */
  @Autowired
  private ButtonService buttonService;

  /**
   *
   * @param button 按钮对象
   * @return 处理结果
   */
  @PostMapping("")
  @ApiOperation(
      value = "创建按钮",
      notes = "创建按钮，必须要传递菜单对象，并且菜单对象ID不能为空"
  )
  public ResponseModel create(
      @ApiParam(value = "按钮实体信息")
      @RequestBody ButtonEntity button
  ){
    // The response carries the entity the service returns rather than the posted one. The CRUD
    // handlers catch only RuntimeException, while the role-binding handlers below catch Exception.
    try {
      ButtonEntity result = this.buttonService.create(button);
      return buildHttpResultW(result);
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return this.buildHttpResultForException(e);
    }
  }


  /**
   *
   * @param buttons 按钮集合
   * @return 处理结果
   */
  @PostMapping("/batchCreate")
  @ApiOperation(
      value = "批量创建按钮",
      notes = "创建按钮，必须要传递菜单对象，并且菜单对象ID不能为空"
  )
  public ResponseModel batchCreate(
      @ApiParam(value = "按钮实体信息")
      @RequestBody Set<ButtonEntity> buttons
  ){
    // JSON deserialization builds the Set, so buttons equal under ButtonEntity.equals collapse to
    // one before the service sees them. Success gives a result with no data because the service
    // call returns nothing here.
    try {
      this.buttonService.batchCreate(buttons);
      return buildHttpResult();
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return this.buildHttpResultForException(e);
    }
  }


  /**
   *
   * @param button 按钮对象 
   * @return 处理结果
   */
  @PatchMapping
  @ApiOperation(
      value = "修改按钮",
      notes = "修改按钮"
  )
  public ResponseModel update(
      @ApiParam(value = "按钮实体信息")
      @RequestBody ButtonEntity button
  ){
    try {
      ButtonEntity result = this.buttonService.update(button);
      return buildHttpResultW(result);
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return this.buildHttpResultForException(e);
    }
  }


  /**
   * 根据按钮id批量删除
   *
   * @param ids 指定的按钮id信息(可一个是一个或者多个)
   * @return 处理结果
   */
  @DeleteMapping("batchDelete")
  @ApiOperation(value = "根据id批量删除按钮")
  public ResponseModel batchDelete(
      @RequestParam(name = "ids") @ApiParam(name = "ids", value = "指定的按钮id信息(可一个是一个或者多个)") String[] ids) {
    // Spring fills ids from a comma list or from repeated parameters, so ids=a,b and ids=a&ids=b
    // both give [a, b]. The literal path batchDelete is matched ahead of the /{id} pattern below,
    // so DELETE on .../buttons/batchDelete never reaches deleteById with id set to batchDelete.
    try {
      this.buttonService.batchDelete(ids);
      return buildHttpResult();
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return this.buildHttpResultForException(e);
    }
  }


  /**
   * 根据id删除按钮
   *
   * @param id 按钮id
   * @return 处理结果
   */
  @DeleteMapping("/{id}")
  @ApiOperation(
      value = "根据id删除按钮",
      notes = "根据id删除按钮"
  )
  public ResponseModel deleteById(
      @ApiParam(name = "id", value = "按钮ID", required = true)
      @PathVariable(value = "id") String id) {
    // The id is the last path segment; a DELETE on /v1/rbac/buttons/42 passes "42" to the service.
    try {
      this.buttonService.deleteById(id);
      return this.buildHttpResult();
    } catch (RuntimeException e) {
      LOGGER.error(e.getMessage(), e);
      return this.buildHttpResultForException(e);
    }
  }


  @ApiOperation(value = "建立指定角色和指定按钮的绑定关系")
  @PatchMapping("/bindRole")
  public ResponseModel bindRole(
      @RequestParam(name = "roleId") @ApiParam(name = "roleId", value = "指定的角色编号信息") String roleId,
      @RequestParam(name = "buttonIds") @ApiParam(name = "buttonIds", value = "指定的按钮编号信息(可一个是一个或者多个)") String[] buttonIds) {
    // buttonIds binds like ids in batchDelete, so one role can be linked to several buttons in one
    // request.
    try {
      this.buttonService.bindRole(roleId, buttonIds);
      return buildHttpResult();
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      return this.buildHttpResultForException(e);
    }
  }
  
  
  @ApiOperation(value = "重新建立指定角色和指定按钮的绑定关系")
  @PatchMapping("/rebindRole")
  public ResponseModel rebindRole(
      @RequestParam(name = "roleId") @ApiParam(name = "roleId", value = "指定的角色编号信息") String roleId,
      @RequestParam(name = "buttonIds") @ApiParam(name = "buttonIds", value = "指定的按钮编号信息(可一个是一个或者多个)") String[] buttonIds) {
    // Same parameters and binding as bindRole; only the service method called differs, so any
    // difference in effect comes from ButtonService.rebindRole.
    try {
      this.buttonService.rebindRole(roleId, buttonIds);
      return buildHttpResult();
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      return this.buildHttpResultForException(e);
    }
  }


  @ApiOperation(value = "取消指定角色和指定按钮的绑定关系")
  @PatchMapping("/unbindRole")
  public ResponseModel unbindRole(
      @RequestParam(name = "roleId") @ApiParam(name = "roleId", value = "指定的角色编号信息") String roleId,
      @RequestParam(name = "buttonIds") @ApiParam(name = "buttonIds", value = "指定的按钮编号信息(可一个是一个或者多个)") String[] buttonIds) {
    // Same parameters as bindRole; the role and button ids are handed to the service unchanged.
    try {
      this.buttonService.unbindRole(roleId, buttonIds);
      return buildHttpResult();
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      return this.buildHttpResultForException(e);
    }
  }
}
