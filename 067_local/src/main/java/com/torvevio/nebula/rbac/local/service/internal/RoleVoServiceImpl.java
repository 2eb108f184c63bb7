/*
 * Converts role views to entities, saves them through the role service or repository, tells the
 * registered role listeners about each change, then publishes a tenant cache refresh notice
 * through the cache service. Create and update check the validity window first. Copy runs create
 * and then the copy listeners, and enable and disable only delegate and notify. Most writes take
 * the tenant code from TenantUtils, but update notifies the tenant stored on the saved entity.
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

public class RoleVoServiceImpl implements RoleVoService {

    @Autowired
    private RoleService roleService;

    @Autowired
    private RoleRepository roleRepository;

    @Autowired
    private RoleVoCacheService roleVoCacheService;

    /**
     * Optional and lazy; when absent, writes skip listener calls.
     */
    @Autowired(required = false)
    @Lazy
    private List<RoleEventListener> roleEventListeners;

    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    @Autowired(required = false)
    private List<RoleCopyEventListener> roleCopyEventListener;

    @Override
    @Transactional
    public RoleVo create(RoleVo roleVo) {
        Validate.notNull(roleVo, "添加操作时，角色描述信息必须填写");

        Date validEndTime = roleVo.getValidEndTime();
        Date validStartTime = roleVo.getValidStartTime();
        // Checked only when both ends are set; equal instants fail because after is strict.
        if (validStartTime != null && validEndTime != null) {
            Validate.isTrue(validEndTime.after(validStartTime), "角色设定了有效时间，有效期结束时间必须在有效期开始时间之后，请检查!");
        }

        RoleEntity targetRole = nebulaToolkitService.copyObjectByWhiteList(roleVo, RoleEntity.class, LinkedHashSet.class, ArrayList.class);
        targetRole = this.roleService.create(targetRole);
        // Values set during persistence are copied back, so listeners and the caller see the
        // generated id, code, tenant and audit data.
        roleVo.setId(targetRole.getId());
        roleVo.setRoleCode(targetRole.getRoleCode());
        roleVo.setCreateTime(targetRole.getCreateTime());
        roleVo.setCreateAccount(targetRole.getCreateAccount());
        roleVo.setModifyTime(targetRole.getModifyTime());
        roleVo.setModifyAccount(targetRole.getModifyAccount());
        roleVo.setValidEndTime(validEndTime);
        roleVo.setValidStartTime(validStartTime);
        roleVo.setTenantCode(targetRole.getTenantCode());
        if (!CollectionUtils.isEmpty(this.roleEventListeners)) {
            for (RoleEventListener roleEventListener : roleEventListeners) {
                roleEventListener.onCreated(roleVo);
            }
        }
        // The tenant for the notice comes from the current context, not from the saved entity.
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

        RoleEntity targetRole = nebulaToolkitService.copyObjectByWhiteList(roleVo, RoleEntity.class, LinkedHashSet.class, ArrayList.class);
        targetRole = this.roleService.update(targetRole);
        roleVo.setValidEndTime(validEndTime);
        roleVo.setValidStartTime(validStartTime);
        roleVo.setModifyTime(targetRole.getModifyTime());
        roleVo.setModifyAccount(targetRole.getModifyAccount());

        // Read before the refresh notice below, so listeners get whatever the cache holds for this
        // role at this point as the old version. It can be null if the tenant or role cannot be
        // loaded.
        RoleVo oldRole = roleVoCacheService.findByTenantCodeAndRoleCode(targetRole.getTenantCode(), targetRole.getRoleCode());

        if (!CollectionUtils.isEmpty(roleEventListeners)) {
            for (RoleEventListener roleEventListener : roleEventListeners) {
                roleEventListener.onUpdate(roleVo, oldRole);
            }
        }

        // Here the notice uses the tenant stored on the entity, not the one in the context.
        this.roleVoCacheService.notifyCacheRefresh(targetRole.getTenantCode());
        return roleVo;
    }

    @Override
    @Transactional
    public void deleteByRoleCodes(String[] roleCodes) {
        String tenantCode = TenantUtils.getTenantCode();

        // Throws for a null or empty array.
        Validate.notEmpty(roleCodes, "删除时，至少有一个角色编码");
        for (String roleCode : roleCodes) {
            RoleEntity role = roleRepository.findByTenantCodeAndRoleCode(tenantCode, roleCode);
            // Checked per code as the loop runs, so a missing code throws after earlier codes in
            // the same call were already deleted; undoing those deletions rests on the surrounding
            // transaction.
            Validate.notNull(role, "至少有一个角色不存在，无法删除");
            this.roleRepository.deleteById(role.getId());
            // Copied from the entity loaded before deletion, so listeners still get its data.
            RoleVo currentRoleVo = nebulaToolkitService.copyObjectByBlankList(role, RoleVo.class, LinkedHashSet.class, ArrayList.class);
            if (!CollectionUtils.isEmpty(this.roleEventListeners)) {
                for (RoleEventListener roleEventListener : this.roleEventListeners) {
                    roleEventListener.onDeleted(currentRoleVo);
                }
            }
        }
        // One notice after all deletions, not one per code.
        this.roleVoCacheService.notifyCacheRefresh(tenantCode);
    }

    /**
     * Reads straight from the repository and bypasses the cache. Returns null for blank input or
     * an unknown code.
     */
    public RoleVo findByTenantCodeAndRoleCode(String tenantCode, String roleCode) {
        if (StringUtils.isAnyBlank(tenantCode, roleCode)) {
            return null;
        }
        RoleEntity roleEntity = this.roleRepository.findByTenantCodeAndRoleCode(tenantCode, roleCode);
        if (roleEntity == null) {
            return null;
        }
        RoleVo roleVo = nebulaToolkitService.copyObjectByBlankList(roleEntity, RoleVo.class, LinkedHashSet.class, ArrayList.class);
        return roleVo;
    }

    @Override
    @Transactional
    public void copy(RoleVo vo) {
        Validate.notNull(vo, "复制操作时，角色描述信息必须填写");
        Validate.notBlank(vo.getCopyRoleCode(), "复制操作时，被复制角色编码必须填写");
        // Create checks the dates, saves the role, fires the create listeners and sends the
        // refresh notice before any copy listener runs. vo carries copyRoleCode, which names the
        // source role.
        RoleVo roleVo = create(vo);
        vo.setTenantCode(roleVo.getTenantCode());
        if (!CollectionUtils.isEmpty(roleCopyEventListener)) {
            roleCopyEventListener.forEach(listener -> listener.onCopied(vo));
        }
    }

    @Override
    @Transactional
    public void enable(String[] roleIds) {
        // Takes role ids, not role codes, and leaves the state change to the role service.
        roleService.enable(roleIds);

        String tenantCode = TenantUtils.getTenantCode();
        this.roleVoCacheService.notifyCacheRefresh(tenantCode);
    }

    @Override
    @Transactional
    public void disable(String[] roleIds) {
        // Same flow as enable: delegate by id, then notify the context tenant.
        roleService.disable(roleIds);

        String tenantCode = TenantUtils.getTenantCode();
        this.roleVoCacheService.notifyCacheRefresh(tenantCode);
    }
}
