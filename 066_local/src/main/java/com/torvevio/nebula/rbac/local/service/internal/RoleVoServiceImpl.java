/*
 * Application-side service for roles that checks input, saves through RoleService or
 * RoleRepository, then tells the registered RoleEventListener beans and asks RoleVoCacheService to
 * refresh the tenant's role cache. Each write method follows the same order: validate, persist,
 * build a RoleEventDto for the listeners, then refresh the cache. Reads go straight to the
 * repository and map entities to RoleVo through NebulaToolkitService. The copy method reuses
 * create and then calls the RoleCopyEventListener beans. Every write method runs in a transaction.
 */
package com.torvevio.nebula.rbac.local.service.internal;

import com.torvevio.nebula.common.config.RbacCustomProperties;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;
import com.torvevio.nebula.rbac.local.service.RoleService;
import com.torvevio.nebula.rbac.sdk.dto.RoleEventDto;
import com.torvevio.nebula.rbac.sdk.event.RoleCopyEventListener;
import com.torvevio.nebula.rbac.sdk.event.RoleEventListener;
import com.torvevio.nebula.rbac.sdk.service.RoleVoCacheService;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

@Service
public class RoleVoServiceImpl implements RoleVoService {
    private static final Logger log = LoggerFactory.getLogger(RoleVoServiceImpl.class);

    @Autowired
    private RoleService roleService;

    @Autowired
    private RoleRepository roleRepository;

    @Autowired
    private RoleVoCacheService roleVoCacheService;

    /**
     * Optional and lazily injected. When null or empty, every write skips event dispatch but still
     * refreshes the cache.
     */
    @Autowired(required = false)
    @Lazy
    private List<RoleEventListener> roleEventListeners;

    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    /**
     * Optional listeners that only copy calls, after the new role has been created.
     */
    @Autowired(required = false)
    private List<RoleCopyEventListener> roleCopyEventListener;

    /**
     * Optional. When absent, delete applies no deny list.
     */
    @Autowired(required = false)
    private RbacCustomProperties rbacCustomProperties;

    /**
     * Runs validation before any write, so a bad end time stops the call before the entity is
     * built. The caller's RoleVo is filled with the stored values and returned, so the result and
     * the argument are the same object.
     */
    @Transactional
    @Override
    public RoleVo create(RoleVo roleVo) {
        Validate.notNull(roleVo, "\u6dfb\u52a0\u64cd\u4f5c\u65f6\uff0c\u89d2\u8272\u63cf\u8ff0\u4fe1\u606f\u5fc5\u987b\u586b\u5199");
        Date validEndTime = roleVo.getValidEndTime();
        Date validStartTime = roleVo.getValidStartTime();
        // The range is checked only when both ends are set. For example, a start of 10:00 with an
        // end of 09:00 fails, and a start with no end passes. An equal start and end also fails,
        // because after() is strict.
        if (Objects.nonNull(validStartTime) && Objects.nonNull(validEndTime)) {
            Validate.isTrue(validEndTime.after(validStartTime), "\u89d2\u8272\u8bbe\u5b9a\u4e86\u6709\u6548\u65f6\u95f4\uff0c\u6709\u6548\u671f\u7ed3\u675f\u65f6\u95f4\u5fc5\u987b\u5728\u6709\u6548\u671f\u5f00\u59cb\u65f6\u95f4\u4e4b\u540e\uff0c\u8bf7\u68c0\u67e5!");
        }
        RoleEntity targetRole = nebulaToolkitService.copyObjectByWhiteList(roleVo, RoleEntity.class, LinkedHashSet.class, ArrayList.class);
        targetRole = roleService.create(targetRole);

        // Copies back the values roleService.create generated, such as the id, code, audit fields
        // and tenant, so listeners and the caller see the stored role.
        roleVo.setId(targetRole.getId());
        roleVo.setRoleCode(targetRole.getRoleCode());
        roleVo.setCreateTime(targetRole.getCreateTime());
        roleVo.setCreateAccount(targetRole.getCreateAccount());
        roleVo.setCreateName(targetRole.getCreateName());
        roleVo.setModifyTime(targetRole.getModifyTime());
        roleVo.setModifyAccount(targetRole.getModifyAccount());
        roleVo.setModifyName(targetRole.getModifyName());
        // Puts back the validity times the caller sent, not the entity's.
        roleVo.setValidEndTime(validEndTime);
        roleVo.setValidStartTime(validStartTime);
        roleVo.setTenantCode(targetRole.getTenantCode());

        // Create events carry only the newest role. There is no original.
        if (!CollectionUtils.isEmpty(roleEventListeners)) {
            RoleEventDto dto = new RoleEventDto();
            dto.setNewest(roleVo);
            for (RoleEventListener roleEventListener : roleEventListeners) {
                roleEventListener.onCreate(dto);
            }
        }

        // Refreshes the cache for the current request's tenant, not for the tenant stored on the
        // entity.
        String tenantCode = TenantUtils.getTenantCode();
        roleVoCacheService.notifyCacheRefresh(tenantCode);

        return roleVo;
    }

    @Transactional
    @Override
    public RoleVo update(RoleVo roleVo) {
        Validate.notNull(roleVo, "\u4fee\u6539\u64cd\u4f5c\u65f6\uff0c\u89d2\u8272\u63cf\u8ff0\u4fe1\u606f\u5fc5\u987b\u586b\u5199");
        Date validEndTime = roleVo.getValidEndTime();
        Date validStartTime = roleVo.getValidStartTime();
        if (Objects.nonNull(validStartTime) && Objects.nonNull(validEndTime)) {
            Validate.isTrue(validEndTime.after(validStartTime), "\u89d2\u8272\u8bbe\u5b9a\u4e86\u6709\u6548\u65f6\u95f4\uff0c\u6709\u6548\u671f\u7ed3\u675f\u65f6\u95f4\u5fc5\u987b\u5728\u6709\u6548\u671f\u5f00\u59cb\u65f6\u95f4\u4e4b\u540e\uff0c\u8bf7\u68c0\u67e5!");
        }
        // The old role is read from the cache before roleService.update runs, so the event's
        // original reflects the state before this change, as far as the cache had it.
        RoleEntity targetRole = nebulaToolkitService.copyObjectByWhiteList(roleVo, RoleEntity.class, LinkedHashSet.class, ArrayList.class);
        // Role state before the update, taken from the cache for the update event
        RoleVo oldRole = this.roleVoCacheService.findByTenantCodeAndRoleCode(targetRole.getTenantCode(), targetRole.getRoleCode());

        targetRole = roleService.update(targetRole);
        // The returned role is rebuilt from the saved entity, not taken from the argument as in
        // create.
        RoleVo newRole = nebulaToolkitService.copyObjectByWhiteList(targetRole, RoleVo.class, LinkedHashSet.class, ArrayList.class);
        // The entity has no functionMaps: the listeners rebind the role to the ones the caller gave
        newRole.setFunctionMaps(roleVo.getFunctionMaps());

        if (!CollectionUtils.isEmpty(roleEventListeners)) {
            RoleEventDto dto = new RoleEventDto();
            dto.setNewest(newRole);
            dto.setOriginal(oldRole);
            for (RoleEventListener roleEventListener : roleEventListeners) {
                roleEventListener.onUpdate(dto);
            }
        }
        // Unlike create, this refresh uses the tenant code stored on the entity.
        this.roleVoCacheService.notifyCacheRefresh(targetRole.getTenantCode());
        return newRole;
    }



    @Transactional
    @Override
    public void delete(List<String> roleIds) {
        // The tenant is captured first so the cache refresh at the end targets the caller's
        // tenant.
        String tenantCode = TenantUtils.getTenantCode();
        Assert.notEmpty(roleIds, "\u5220\u9664\u65f6\uff0c\u81f3\u5c11\u6709\u4e00\u4e2a\u89d2\u8272ID");
        // Roles are loaded before deletion for two reasons. The deny-list check needs their codes,
        // and the listeners need their data after the rows are gone.
        Set<RoleEntity> roles = roleRepository.findByIds(roleIds);
        // Fails only when none of the ids exist. A partial match, such as 2 of 3 ids found, passes
        // this check.
        Assert.notEmpty(roles, "\u81f3\u5c11\u6709\u4e00\u4e2a\u89d2\u8272\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u5220\u9664");
        String[] deleteDenys = this.rbacCustomProperties == null ? null : this.rbacCustomProperties.getDeleteDenys();
        // Any loaded role whose code matches a deny entry, ignoring case, aborts the whole call
        // before anything is deleted. For example, with the deny list [ADMIN], a role coded
        // "admin" triggers the assert. The message includes the full deny set.
        if (Objects.nonNull(deleteDenys) && deleteDenys.length > 0) {
            Set<String> roleCodes = new HashSet<>(Arrays.asList(deleteDenys));
            roles.forEach(item -> {
                boolean isDeleteDeny = false;
                for (String roleCode : roleCodes) {
                    if (roleCode.equalsIgnoreCase(item.getRoleCode())) {
                        isDeleteDeny = true;
                        break;
                    }
                }
                Assert.isTrue(!isDeleteDeny, "\u4e0d\u5141\u8bb8\u5220\u9664\u7684\u89d2\u8272\u7f16\u7801" + roleCodes);
            });
        }
        // Deletes by the ids the caller passed, not by the loaded entities.
        roleRepository.deleteAllById(roleIds);
        if (!CollectionUtils.isEmpty(roleEventListeners)) {
            // Delete listeners get the roles as they were loaded before deletion, converted to
            // RoleVo, in newestList.
            List<RoleVo> roleVos = (List<RoleVo>) nebulaToolkitService.copyCollectionByWhiteList(new ArrayList<>(roles), RoleEntity.class, RoleVo.class, HashSet.class, ArrayList.class);
            RoleEventDto dto = new RoleEventDto();
            dto.setNewestList(roleVos);
            for (RoleEventListener roleEventListener : roleEventListeners) {
                roleEventListener.onDelete(dto);
            }
        }
        roleVoCacheService.notifyCacheRefresh(tenantCode);
    }


    /**
     * Returns null when the tenant or code is blank, without querying. Unlike the other lookups,
     * this method is not part of the RoleVoService interface.
     */
    public RoleVo findByTenantCodeAndRoleCode(String tenantCode, String roleCode) {
        if (StringUtils.isAnyBlank(tenantCode, roleCode)) {
            return null;
        }
        return nebulaToolkitService.copyObjectByBlankList(roleRepository.findByTenantCodeAndRoleCode(tenantCode, roleCode), RoleVo.class, LinkedHashSet.class, ArrayList.class);
    }

    @Override
    public RoleVo findByRoleCode(String roleCode) {
        if (StringUtils.isBlank(roleCode)) {
            return null;
        }
        // Resolves the tenant from TenantUtils for the current request.
        return this.findByTenantCodeAndRoleCode(TenantUtils.getTenantCode(), roleCode);
    }

    /**
     * Returns a new empty list for null or empty input. Results are merged into a hash set, so
     * duplicate codes collapse and the order of the input is not kept.
     */
    @Override
    public List<RoleVo> findByRoleCodes(List<String> roleCodes) {
        if (CollectionUtils.isEmpty(roleCodes)) {
            return Lists.newArrayList();
        }
        Set<RoleEntity> roleEntitySet = Sets.newHashSet();
        // Queries in chunks of at most 1000 codes. For example, 2500 codes give three queries, of
        // 1000, 1000 and 500. The tenant is looked up for each chunk.
        Lists.partition(roleCodes, 1000).forEach(list ->
            roleEntitySet.addAll(roleRepository.findByTenantCodeAndRoleCodes(TenantUtils.getTenantCode(), new HashSet<>(list)))
        );
        return new ArrayList<>(nebulaToolkitService.copyCollectionByBlankList(roleEntitySet, RoleEntity.class, RoleVo.class, LinkedHashSet.class, ArrayList.class));
    }

    @Override
    public RoleVo findById(String id) {
        if (StringUtils.isBlank(id)){
            return null;
        }
        // A missing id is passed to the copy as null.
        return nebulaToolkitService.copyObjectByBlankList(roleRepository.findById(id).orElse(null), RoleVo.class, LinkedHashSet.class, ArrayList.class);
    }

    @Override
    public List<RoleVo> findByIds(List<String> ids) {
        // Returns a new empty list for null or empty ids, without querying.
        if (CollectionUtils.isEmpty(ids)) {
            return Lists.newArrayList();
        }
        Set<RoleEntity> roleEntityList = roleRepository.findByIds(ids);
        return new ArrayList<>(nebulaToolkitService.copyCollectionByBlankList(roleEntityList, RoleEntity.class, RoleVo.class, LinkedHashSet.class, ArrayList.class));
    }

    /**
     * Requires copyRoleCode, then creates the new role through create, which also fires the create
     * events and refreshes the cache.
     */
    @Transactional
    @Override
    public void copy(RoleVo vo) {
        Validate.notNull(vo, "\u590d\u5236\u64cd\u4f5c\u65f6\uff0c\u89d2\u8272\u63cf\u8ff0\u4fe1\u606f\u5fc5\u987b\u586b\u5199");
        Validate.notBlank(vo.getCopyRoleCode(), "\u590d\u5236\u64cd\u4f5c\u65f6\uff0c\u88ab\u590d\u5236\u89d2\u8272\u7f16\u7801\u5fc5\u987b\u586b\u5199");
        RoleVo roleVo = this.create(vo);
        vo.setTenantCode(roleVo.getTenantCode());
        // Copy listeners run after creation and receive the argument. By then it carries the new
        // id and code set by create, together with copyRoleCode.
        if (!CollectionUtils.isEmpty(roleCopyEventListener)) {
            roleCopyEventListener.forEach(listener -> {
                listener.onCopied(vo);
            });
        }
    }

    @Transactional
    @Override
    public void enable(List<String> roleIds) {
        Assert.notEmpty(roleIds, "\u542f\u7528\u65f6\uff0c\u81f3\u5c11\u6709\u4e00\u4e2a\u89d2\u8272ID");
        List<RoleVo> roleVos = this.findByIds(roleIds);
        Assert.notEmpty(roleVos, "\u9009\u62e9\u7684\u89d2\u8272\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u542f\u7528");
        roleService.enable(roleIds);
        if (!CollectionUtils.isEmpty(roleEventListeners)) {
            RoleEventDto dto = new RoleEventDto();
            dto.setNewestList(roleVos);
            for (RoleEventListener roleEventListener : roleEventListeners) {
                roleEventListener.onEnable(dto);
            }
        }

        String tenantCode = TenantUtils.getTenantCode();
        roleVoCacheService.notifyCacheRefresh(tenantCode);
    }

    @Transactional
    @Override
    public void disable(List<String> roleIds) {
        Assert.notEmpty(roleIds, "\u7981\u7528\u65f6\uff0c\u81f3\u5c11\u6709\u4e00\u4e2a\u89d2\u8272ID");
        List<RoleVo> roleVos = this.findByIds(roleIds);
        Assert.notEmpty(roleVos, "\u9009\u62e9\u7684\u89d2\u8272\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u7981\u7528");
        roleService.disable(roleIds);
        if (!CollectionUtils.isEmpty(roleEventListeners)) {
            RoleEventDto dto = new RoleEventDto();
            dto.setNewestList(roleVos);
            for (RoleEventListener roleEventListener : roleEventListeners) {
                roleEventListener.onDisable(dto);
            }
        }
        String tenantCode = TenantUtils.getTenantCode();
        roleVoCacheService.notifyCacheRefresh(tenantCode);
    }

}
