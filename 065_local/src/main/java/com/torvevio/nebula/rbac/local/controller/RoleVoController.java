/*
 * REST endpoints under /v1/rbac/roles that create, update, enable, disable and copy roles by
 * passing each request to RoleVoService. Every handler has the same shape: call the service, build
 * the response through BaseController, and on any RuntimeException log it and return the exception
 * response instead of letting it propagate.
 */
package com.torvevio.nebula.rbac.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 角色基本信息
 */
@RestController
@RequestMapping(value = "/v1/rbac/roles")
public class RoleVoController extends BaseController {

	private static final Logger LOGGER = LoggerFactory.getLogger(RoleVoController.class);

	@Autowired
	private RoleVoService roleVoService;

	@ApiOperation(value = "添加一个角色信息")
	@RequestMapping(value = "", method = RequestMethod.POST)
	public ResponseModel createRole(@RequestBody @ApiParam(value = "role", name = "新建的角色对象") RoleVo role) {
		try {
			// A null body fails fast here with an IllegalArgumentException that the catch below
			// turns into an error response; the service repeats the null check on its own.
			if (role == null) {
				throw new IllegalArgumentException("role info not be null!");
			}
			RoleVo currentRole = roleVoService.create(role);
			return this.buildHttpResultW(currentRole);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "修改一个指定的角色信息，注意配置在roles.sDeny属性的信息不能进行修改操作。且指定的一个角色只能修改角色的comment信息")
	@RequestMapping(value = "", method = RequestMethod.PATCH)
	public ResponseModel updateRole(@RequestBody @ApiParam(value = "role", name = "修改的角色对象") RoleVo role) {
		try {
			// The service throws an IllegalArgumentException when both validity dates are set and
			// the end is not after the start; the catch below turns it into the error response.
			RoleVo currentRole = roleVoService.update(role);
			return this.buildHttpResultW(currentRole);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "重新启用某一个指定的角色信息")
	@RequestMapping(value = "/enable", method = { RequestMethod.POST, RequestMethod.PATCH })
	public ResponseModel enableRole(@RequestParam("roleIds") String[] roleIds) {
		try {
			// The service refreshes the current tenant's role cache after changing the roles, so
			// nothing else is needed here.
			roleVoService.enable(roleIds);
			return this.buildHttpResult();
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "禁用某一个指定的角色信息（相当于删除）<br>只是系统中不能真正的删除某一个角色，只能是将这个角色作废掉或者恢复正常状态")
	@RequestMapping(value = "/disable", method = { RequestMethod.POST, RequestMethod.PATCH })
	public ResponseModel disableRole(@RequestParam("roleIds") String[] roleIds) {
		try {
			// Same path as enableRole; only the service call differs.
			roleVoService.disable(roleIds);
			return this.buildHttpResult();
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}

	@ApiOperation(value = "复制角色,主要是需要接口同步复制功能权限")
	@RequestMapping(value = "/copy", method = { RequestMethod.POST, RequestMethod.PATCH })
	public ResponseModel copy(@RequestBody RoleVo vo) {
		try {
			// copy returns nothing, so the response carries no role data; the service requires
			// copyRoleCode on the body and fails otherwise.
			roleVoService.copy(vo);
			return this.buildHttpResult();
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}
}
