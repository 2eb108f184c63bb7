/*
 * Handles role changes under /v1/rbac/roles, each handler delegating to exactly one RoleVoService
 * call. Creating and updating return the service's resulting RoleVo through buildHttpResultW with
 * an empty array. State changes, deletion and copying return only an empty success result. Every
 * handler logs a RuntimeException and converts it into an error response, so failures reach the
 * client as a response body rather than as a thrown exception.
 */
package com.torvevio.nebula.rbac.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "角色信息管理")
@RestController
@RequestMapping("/v1/rbac/roles")
public class RoleVoController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(RoleVoController.class);

    /**
     * An optional injection: if no RoleVoService bean exists, every call here throws a
     * NullPointerException that the handler's catch converts into an error response.
     */
    @Autowired(required = false)
    private RoleVoService roleVoService;

    @ApiOperation(value = "添加一个角色信息")
    @RequestMapping(value = "", method = RequestMethod.POST)
    public ResponseModel createRole(@RequestBody@ApiParam(value = "role", name = "新建的角色对象")RoleVo role) {
        try {
            // The null check throws inside the try, so an absent body comes back as an error
            // response through the same catch rather than escaping the method.
            if(role == null) {
                throw new IllegalArgumentException("role info not be null!");
            }
            RoleVo currentRole = this.roleVoService.create(role);
            return this.buildHttpResultW(currentRole, new String[0]);
        }catch(RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "修改一个指定的角色信息，注意配置在roles.sDeny属性的信息不能进行修改操作。且指定的一个角色只能修改角色的comment信息")
    @RequestMapping(value = "", method = RequestMethod.PATCH)
    public ResponseModel updateRole(@RequestBody@ApiParam(value = "role", name = "修改的角色对象") RoleVo role){
        try {
            // There is no null check here, so a missing body is passed to the service as is.
            RoleVo currentRole = this.roleVoService.update(role);
            return this.buildHttpResultW(currentRole, new String[0]);
        }catch(RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "重新启用某一个指定的角色信息")
    @RequestMapping(value = "/enable", method = {RequestMethod.POST, RequestMethod.PATCH})
    public ResponseModel enableRole(@RequestBody List<String> roleIds){
        try {
            this.roleVoService.enable(roleIds);
            return this.buildHttpResult();
        }catch(RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation(value = "禁用某一个指定的角色信息")
    @RequestMapping(value = "/disable", method = {RequestMethod.POST, RequestMethod.PATCH})
    public ResponseModel disableRole(@RequestBody List<String> roleIds) {
        try {
            this.roleVoService.disable(roleIds);
            return this.buildHttpResult();
        }catch(RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation("删除角色")
    @DeleteMapping
    public ResponseModel delete(@RequestBody List<String> roleIds) {
        try {
            this.roleVoService.delete(roleIds);
            return this.buildHttpResult();
        }catch(RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }

    @ApiOperation("复制角色,主要是需要接口同步复制功能权限")
    @RequestMapping(value = "/copy", method = {RequestMethod.POST, RequestMethod.PATCH})
    public ResponseModel copy(@RequestBody RoleVo vo) {
        try {
            // The copy result is not returned, so callers get only an empty success result.
            roleVoService.copy(vo);
            return this.buildHttpResult();
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            return this.buildHttpResultForException(e);
        }
    }
}
