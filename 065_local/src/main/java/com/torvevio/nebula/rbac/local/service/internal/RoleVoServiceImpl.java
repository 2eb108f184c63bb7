/*
 * Turns RoleVo requests into RoleEntity operations through RoleService or RoleRepository, tells
 * registered RoleEventListeners, and refreshes the tenant's role cache in RoleVoCacheService. copy
 * reuses create and then hands the new role to RoleCopyEventListeners so they can copy the source
 * role's permissions. In create, update and deleteByRoleCodes the cache refresh comes after the
 * listeners, so update can still read the pre-change role from the cache.
 */
package com.torvevio.nebula.rbac.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;
import com.torvevio.nebula.rbac.local.service.RoleService;
import com.torvevio.nebula.rbac.sdk.event.RoleCopyEventListener;
import com.torvevio.nebula.rbac.sdk.event.RoleEventListener;
import com.torvevio.nebula.rbac.sdk.service.RoleVoCacheService;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.CollectionUtils;

/**
 * {@link RoleEntity} 的相关业务控制对象
 */
public class RoleVoServiceImpl implements RoleVoService {
	@Autowired
	private RoleService roleService;

	@Autowired
	private RoleRepository roleRepository;

	@Autowired
	private RoleVoCacheService roleVoCacheService;

	/**
	 * Optional and lazily resolved, so this may be null when no listener bean exists; the loops
	 * guard with CollectionUtils.isEmpty, which treats null as empty.
	 */
	@Autowired(required = false)
	@Lazy
	private List<RoleEventListener> roleEventListeners;

	@Autowired
	private NebulaToolkitService nebulaToolkitService;
	
	/**
	 * Also optional and possibly null; only copy reads it.
	 */
	@Autowired(required = false)
	private List<RoleCopyEventListener> roleCopyEventListener;

	@Override
	@Transactional
	public RoleVo create(RoleVo roleVo) {
		Validate.notNull(roleVo, "添加操作时，角色描述信息必须填写");
		Date validEndTime = roleVo.getValidEndTime();
		Date validStartTime = roleVo.getValidStartTime();
		// Either bound may be missing; only when both are set must the end be strictly after the
		// start, so equal times fail.
		if (validStartTime != null && validEndTime != null) {
			Validate.isTrue(validEndTime.after(validStartTime), "角色设定了有效时间，有效期结束时间必须在有效期开始时间之后，请检查!");
		}

		RoleEntity targetRole = nebulaToolkitService.copyObjectByWhiteList(roleVo, RoleEntity.class, LinkedHashSet.class,
				ArrayList.class);
		// The entity returned by roleService supplies id, role code, audit fields and tenant,
		// which are written back onto the caller's object; that same object is returned.
		targetRole = this.roleService.create(targetRole);
		roleVo.setId(targetRole.getId());
		roleVo.setRoleCode(targetRole.getRoleCode());
		roleVo.setCreateTime(targetRole.getCreateTime());
		roleVo.setCreateAccount(targetRole.getCreateAccount());
		roleVo.setModifyTime(targetRole.getModifyTime());
		roleVo.setModifyAccount(targetRole.getModifyAccount());
		roleVo.setValidEndTime(validEndTime);
		roleVo.setValidStartTime(validStartTime);
		roleVo.setTenantCode(targetRole.getTenantCode());

		// 通知角色事件监听器：角色已创建
		if (!CollectionUtils.isEmpty(roleEventListeners)) {
			for (RoleEventListener roleEventListener : roleEventListeners) {
				roleEventListener.onCreated(roleVo);
			}
		}

		// The refresh uses the tenant from TenantUtils, whereas update uses the tenant stored on
		// the entity.
		String tenantCode = TenantUtils.getTenantCode();
		this.roleVoCacheService.notifyCacheRefresh(tenantCode);

		return roleVo;
	}

	@Override
	@Transactional
	public RoleVo update(RoleVo roleVo) {
		Validate.notNull(roleVo, "修改操作时，角色描述信息必须填写");
		Date validEndTime = roleVo.getValidEndTime();
		Date validStartTime = roleVo.getValidStartTime();
		if (validStartTime != null && validEndTime != null) {
			Validate.isTrue(validEndTime.after(validStartTime), "角色设定了有效时间，有效期结束时间必须在有效期开始时间之后，请检查!");
		}

		RoleEntity targetRole = nebulaToolkitService.copyObjectByWhiteList(roleVo, RoleEntity.class, LinkedHashSet.class,
				ArrayList.class);
		// Only the modify time and account come back from the saved entity; the other fields of
		// the returned VO are the ones the caller sent.
		targetRole = this.roleService.update(targetRole);
		roleVo.setValidEndTime(validEndTime);
		roleVo.setValidStartTime(validStartTime);
		roleVo.setModifyTime(targetRole.getModifyTime());
		roleVo.setModifyAccount(targetRole.getModifyAccount());

		// 缓存尚未刷新，此时取到的是修改前的角色信息
		RoleVo oldRole = this.roleVoCacheService.findByTenantCodeAndRoleCode(targetRole.getTenantCode(),
				targetRole.getRoleCode());
		// 通知角色事件监听器：角色已修改（附带修改前的角色信息）
		if (!CollectionUtils.isEmpty(roleEventListeners)) {
			for (RoleEventListener roleEventListener : roleEventListeners) {
				roleEventListener.onUpdate(roleVo, oldRole);
			}
		}
		this.roleVoCacheService.notifyCacheRefresh(targetRole.getTenantCode());
		return roleVo;
	}

	@Transactional
	public void deleteByRoleCodes(String[] roleCodes) {
		String tenantCode = TenantUtils.getTenantCode();
		Validate.notEmpty(roleCodes, "删除时，至少有一个角色编码");
		for (String roleCode : roleCodes) {
			RoleEntity role = this.roleRepository.findByTenantCodeAndRoleCode(tenantCode, roleCode);
			// An unknown code throws here; the exception rolls back the transaction, undoing
			// deletes already made earlier in the loop.
			Validate.notNull(role, "至少有一个角色不存在，无法删除");
			this.roleRepository.deleteById(role.getId());
			// The VO is built from the entity already in memory, so listeners still get the
			// deleted role's data.
			RoleVo currentRoleVo = nebulaToolkitService.copyObjectByBlankList(role, RoleVo.class, LinkedHashSet.class,
					ArrayList.class);
			// 通知角色事件监听器：角色已删除
			if (!CollectionUtils.isEmpty(roleEventListeners)) {
				for (RoleEventListener roleEventListener : roleEventListeners) {
					roleEventListener.onDeleted(currentRoleVo);
				}
			}
		}
		this.roleVoCacheService.notifyCacheRefresh(tenantCode);
	}

	public RoleVo findByTenantCodeAndRoleCode(String tenantCode, String roleCode) {
		// A blank tenant or role code, or no stored role, gives null rather than an exception.
		if (StringUtils.isAnyBlank(tenantCode, roleCode)) {
			return null;
		}
		RoleEntity roleEntity = this.roleRepository.findByTenantCodeAndRoleCode(tenantCode, roleCode);
		if (roleEntity == null) {
			return null;
		}
		return nebulaToolkitService.copyObjectByBlankList(roleEntity, RoleVo.class, LinkedHashSet.class,
				ArrayList.class);
	}

	@Override
	@Transactional
	public void copy(RoleVo vo) {
		Validate.notNull(vo, "复制操作时，角色描述信息必须填写");
		Validate.notBlank(vo.getCopyRoleCode(), "复制操作时，被复制角色编码必须填写");
		// create is called on this, so it runs in copy's transaction and has already notified
		// RoleEventListeners and refreshed the cache; it returns vo itself with the new id and
		// role code set.
		RoleVo roleVo = this.create(vo);
		vo.setTenantCode(roleVo.getTenantCode());
		// 通知角色复制事件监听器，由其完成被复制角色相关权限的同步复制
		if (!CollectionUtils.isEmpty(roleCopyEventListener)) {
			roleCopyEventListener.forEach(listener -> listener.onCopied(vo));
		}
	}

	@Override
	@Transactional
	public void enable(String[] roleIds) {
		// No validation or RoleEventListener call here; after RoleService changes the roles, only
		// the current tenant's cache is refreshed.
		this.roleService.enable(roleIds);
		String tenantCode = TenantUtils.getTenantCode();
		this.roleVoCacheService.notifyCacheRefresh(tenantCode);
	}

	@Override
	@Transactional
	public void disable(String[] roleIds) {
		this.roleService.disable(roleIds);
		String tenantCode = TenantUtils.getTenantCode();
		this.roleVoCacheService.notifyCacheRefresh(tenantCode);
	}
}
