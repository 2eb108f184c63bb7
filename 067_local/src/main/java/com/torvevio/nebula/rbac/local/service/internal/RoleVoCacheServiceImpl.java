/*
 * Caches role views per tenant in memory, loading a tenant's whole role tree from the repository
 * on its first lookup and reloading single roles that have been flagged stale. Every public read
 * takes the tenant's read lock. Loads drop that read lock, spin on tryLock for the write lock,
 * then take the read lock again before returning, so the caller's finally block still releases a
 * lock it holds. Each cached role also carries, per module, the user accounts reported by the
 * relation providers, and user lookups match against those. Change notices are published to Redis
 * topics.
 */
package com.torvevio.nebula.rbac.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.rbac.local.entity.RoleEntity;
import com.torvevio.nebula.rbac.local.repository.RoleRepository;
import com.torvevio.nebula.common.config.RbacCustomProperties;
import com.torvevio.nebula.rbac.sdk.event.RoleUpRelationRegister;
import com.torvevio.nebula.rbac.sdk.service.RoleVoCacheService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.redisson.Redisson;
import org.redisson.api.RTopic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class RoleVoCacheServiceImpl implements RoleVoCacheService {

    @Autowired
    private RoleRepository roleRepository;

    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    @Autowired
    private Redisson redisson;

    /**
     * Optional and lazy; when no providers exist, roles get no module map, so
     * findByTenantCodeAndUserAccount matches nothing.
     */
    @Autowired(required = false)
    @Lazy
    private List<RoleUpRelationRegister> roleRelationRegisters;

    @Autowired
    private RbacCustomProperties rbacConfig;

    /**
     * Static, so every instance shares it. It maps tenant code to role code to view, and each
     * inner map keeps load order because it is a LinkedHashMap.
     */
    private static Map<String, Map<String, RoleVo>> roleCacheMapping = Maps.newConcurrentMap();
    /**
     * One lock per tenant, created on demand and never removed, so clearing a tenant's roles keeps
     * its lock.
     */
    private static Map<String, ReentrantReadWriteLock> roleLockMapping = Maps.newConcurrentMap();

    @Override
    public void clearCache(String tenantCode) {
        Validate.notBlank(tenantCode, "清理RBAC缓存时，二级租户信息必须传入!!");

        // Removing the tenant entry makes the next find call reload the whole tenant from the
        // repository.
        ReentrantReadWriteLock.WriteLock writeLock = this.getWriteLockByTenantCode(tenantCode);
        try {
            writeLock.lock();
            if (roleCacheMapping != null) {
                roleCacheMapping.remove(tenantCode);
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Only flags the cached role; it stays in the map and is reloaded alone on the next lookup
     * that reaches it. An unknown tenant or role changes nothing.
     */
    @Override
    public void clearCache(String tenantCode, String roleCode) {
        ReentrantReadWriteLock.WriteLock writeLock = this.getWriteLockByTenantCode(tenantCode);
        try {
            writeLock.lock();
            if (roleCacheMapping != null) {
                //获取当前租户下所有的缓存角色
                Map<String, RoleVo> cacheRoleMapping = roleCacheMapping.get(tenantCode);
                RoleVo cacheRole = null;
                // 发生了角色的变化，将角色的缓存标记为失效
                if (cacheRoleMapping != null && ((cacheRole = cacheRoleMapping.get(roleCode)) != null)) {
                    cacheRole.setCacheInvalid(Boolean.TRUE);
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 得到写锁
     */
    private ReentrantReadWriteLock.WriteLock getWriteLockByTenantCode(String tenantCode) {
        // Double-checked creation: the outer get avoids the monitor once a lock exists, and the
        // inner check stops two threads from each putting a lock, which would give them different
        // locks for one tenant.
        while (roleLockMapping.get(tenantCode) == null) {
            synchronized (roleLockMapping) {
                if (roleLockMapping.get(tenantCode) == null) {
                    roleLockMapping.put(tenantCode, new ReentrantReadWriteLock());
                }
            }
        }
        ReentrantReadWriteLock lock = roleLockMapping.get(tenantCode);
        return lock.writeLock();
    }

    /**
     * 得到读锁
     */
    private ReentrantReadWriteLock.ReadLock getReadLockByTenantCode(String tenantCode) {
        // Same creation path as the write lock, so both lock kinds for a tenant come from one
        // ReentrantReadWriteLock.
        while (roleLockMapping.get(tenantCode) == null) {
            synchronized (roleLockMapping) {
                if (roleLockMapping.get(tenantCode) == null) {
                    roleLockMapping.put(tenantCode, new ReentrantReadWriteLock());
                }
            }
        }
        ReentrantReadWriteLock lock = roleLockMapping.get(tenantCode);
        return lock.readLock();
    }

    @Override
    public void notifyCacheRefresh(String tenantCode) {
        if (StringUtils.isBlank(tenantCode)) {
            return;
        }
        // The message carries only the tenant code; no subscriber is registered in this class.
        RTopic topic = redisson.getTopic("_TENANT_ROLE_NOTIFY");
        topic.publish(tenantCode);
    }

    public void notifyCacheRefresh(String tenantCode, String roleCode) {
        if (StringUtils.isAnyBlank(tenantCode, roleCode)) {
            return;
        }
        RTopic topic = redisson.getTopic("_TENANT_ROLE_IDENTITY_NOTIFY");
        // Joining with no separator concatenates, so tenant "t1" and role "admin" give the message
        // "t1|admin".
        topic.publish(StringUtils.join(new String[]{tenantCode, "|", roleCode}));
    }

    public String findBaseRoleCode() {
        return rbacConfig.getBaseRoleCode();
    }

    /**
     * 从数据库中重新加载角色信息到缓存中
     */
    private void findDetailsFromRepository(String tenantCode) {
        // The caller must hold this tenant's read lock exactly once, because a second hold by the
        // same thread would keep the write tryLock below failing.
        if (StringUtils.isEmpty(tenantCode)) {
            return;
        }
        // Removed before the root query, so a tenant with no root roles ends with no entry and
        // lookups return null.
        roleCacheMapping.remove(tenantCode);

        //查找这个租户下的根角色
        Set<RoleEntity> rootRoles = this.roleRepository.findByTenantCodeAndParentIsNull(tenantCode);
        // Returning here leaves the caller's read lock untouched, since it was never released.
        if (CollectionUtils.isEmpty(rootRoles)) {
            return;
        }
        //获取当前租户的读锁
        ReentrantReadWriteLock.ReadLock readLock = this.getReadLockByTenantCode(tenantCode);
        //释放当前加载时的读锁，然后马上获得写锁，为了下面的写操作;
        readLock.unlock();
        // ReentrantReadWriteLock cannot upgrade a read lock, so the read hold is dropped first;
        // otherwise this thread could never get the write lock.
        ReentrantReadWriteLock.WriteLock writeLock = this.getWriteLockByTenantCode(tenantCode);
        // If another thread already holds the write lock, this thread waits for it and does not
        // load a second time when that thread has already loaded the tenant. The read lock is then
        // re-taken so the caller's finally block still unlocks a held lock.
        if (!writeLock.tryLock()) {
            Thread.yield();
            while (!writeLock.tryLock()) {
                Thread.yield();
            }
            if (roleCacheMapping.get(tenantCode) != null) {
                writeLock.unlock();
                readLock.lock();
                return;
            }
        }

        // Filled as a local map and stored only at the end, so readers never see a half-built
        // tenant; if loading throws, no entry is stored.
        Map<String, RoleVo> cacheRolesMap = Maps.newLinkedHashMap();
        try {
            //这个方法可能存在尾递归问题
            for (RoleEntity rootRoleEntity : rootRoles) {
                // Depth-first walk. Each role's children are fetched twice: once inside
                // findDetailsFromRepository for the child views, and once in recursiveLoadRole for
                // the recursion.
                this.recursiveLoadRole(rootRoleEntity, cacheRolesMap);
            }
            roleCacheMapping.put(tenantCode, cacheRolesMap);
        } finally {
            writeLock.unlock();
            readLock.lock();
        }
    }

    /**
     * Passes releaseLock false because findDetailsFromRepository(String) already holds the write
     * lock during the walk.
     */
    private void recursiveLoadRole(RoleEntity roleEntity, Map<String, RoleVo> cacheRolesMap) {
        this.findDetailsFromRepository(roleEntity.getTenantCode(), roleEntity, cacheRolesMap, false);
        Set<RoleEntity> children = this.roleRepository.findByTenantCodeAndParent(roleEntity.getTenantCode(), roleEntity.getId());
        if (!CollectionUtils.isEmpty(children)) {
            for (RoleEntity childRoleEntity : children) {
                this.recursiveLoadRole(childRoleEntity, cacheRolesMap);
            }
        }
    }

    /**
     * Builds one role view and stores it under its role code. With releaseLock true it upgrades
     * the lock itself, which single stale reloads need; false means the caller already holds the
     * write lock. Returns null for a null entity, such as a flagged role that is gone from the
     * repository.
     */
    private RoleVo findDetailsFromRepository(String tenantCode, RoleEntity roleEntity, Map<String, RoleVo> cacheRolesMap, boolean releaseLock) {
        if (roleEntity == null) {
            return null;
        }
        ReentrantReadWriteLock.ReadLock readLock = null;
        ReentrantReadWriteLock.WriteLock writeLock = null;
        if (releaseLock) {
            readLock = this.getReadLockByTenantCode(tenantCode);
            //释放当前加载时的读锁，然后马上获得写锁，为了下面的写操作;
            readLock.unlock();
            writeLock = this.getWriteLockByTenantCode(tenantCode);
            if (!writeLock.tryLock()) {
                //一直请求，直到获得锁为止
                Thread.yield();
                while (!writeLock.tryLock()) {
                    Thread.yield();
                }
                // Another thread held the write lock. If it left a valid entry for this code, that
                // entry is returned; otherwise the role is reloaded here.
                RoleVo cachedRole = cacheRolesMap.get(roleEntity.getRoleCode());
                if (cachedRole != null && !cachedRole.isCacheInvalid()) {
                    writeLock.unlock();
                    readLock.lock();
                    return cachedRole;
                }
            }
        }
        RoleVo currentRole = null;
        try {
            //存在当前角色
            currentRole = nebulaToolkitService.copyObjectByWhiteList(roleEntity, RoleVo.class, LinkedHashSet.class, ArrayList.class);
            currentRole.setCacheInvalid(Boolean.FALSE);
            //加载当前角色信息
            Map<String, Set<String>> userModuleMaps = Maps.newLinkedHashMap();
            if (!CollectionUtils.isEmpty(roleRelationRegisters)) {
                for (RoleUpRelationRegister roleRelationRegister : roleRelationRegisters) {
                    List<String> eachUserAccounts = null;
                    if (!CollectionUtils.isEmpty((eachUserAccounts = roleRelationRegister.onRequestUserAccount(tenantCode, currentRole.getRoleCode())))) {
                        String mouduleName = roleRelationRegister.moduleName();
                        Set<String> userAccounts = null;
                        if (CollectionUtils.isEmpty((userAccounts = userModuleMaps.get(mouduleName)))) {
                            userAccounts = Sets.newLinkedHashSet(eachUserAccounts);
                            userModuleMaps.put(mouduleName, userAccounts);
                        } else {
                            userAccounts.addAll(eachUserAccounts);
                        }
                    }
                }
            }
            // When no accounts were found, no module map is set, so the role can never match a
            // user account lookup.
            if (!CollectionUtils.isEmpty(userModuleMaps)) {
                currentRole.setMouduleMaps(userModuleMaps);
            }
            if (roleEntity.getParent() != null) {
                RoleEntity parentRoleEntity = roleEntity.getParent();
                // The parent is copied from its entity as a plain view, not taken from the cache.
                RoleVo parentRoleVo = nebulaToolkitService.copyObjectByWhiteList(parentRoleEntity, RoleVo.class, LinkedHashSet.class, ArrayList.class);
                currentRole.setParent(parentRoleVo);
            }
            Set<RoleEntity> children = this.roleRepository.findByTenantCodeAndParent(tenantCode, roleEntity.getId());
            if (!CollectionUtils.isEmpty(children)) {
                Collection<RoleVo> childrenVos = nebulaToolkitService.copyCollectionByBlankList(children, RoleEntity.class, RoleVo.class, LinkedHashSet.class, ArrayList.class);
                // Stored as a HashSet, so the repository's child order is not kept.
                currentRole.setChildren(Sets.newHashSet(childrenVos));
            }
            // Replaces any earlier view for this code, including a flagged one.
            cacheRolesMap.put(currentRole.getRoleCode(), currentRole);
        } finally {
            // Restored in finally, so a failed load still leaves the caller holding its read lock.
            if (releaseLock) {
                writeLock.unlock();
                readLock.lock();
            }
        }
        return currentRole;
    }

    /**
     * The caller must hold the tenant read lock, because the loads below release it and take it
     * again.
     */
    private RoleVo realFindByRoleCode(String tenantCode, String roleCode) {
        RoleVo currentCacheRole = null;
        Map<String, RoleVo> cacheRolesMapping = null;
        if ((cacheRolesMapping = roleCacheMapping.get(tenantCode)) == null) {
            //如果没有找到当前租户的角色信息，则尝试加载所有的角色信息
            this.findDetailsFromRepository(tenantCode);
            cacheRolesMapping = roleCacheMapping.get(tenantCode);
        }
        if (cacheRolesMapping == null || cacheRolesMapping.isEmpty()) {
            //如果此时仍然没有获得任何的角色信息
            return null;
        }
        //存在当前租户下的角色
        currentCacheRole = cacheRolesMapping.get(roleCode);
        //存在当前角色信息，并且无效了
        if (currentCacheRole != null && currentCacheRole.isCacheInvalid()) {
            RoleEntity roleEntity = this.roleRepository.findByTenantCodeAndRoleCode(tenantCode, roleCode);
            // The reloaded view replaces the entry in the same cached map. The result is null when
            // the role no longer exists in the repository.
            currentCacheRole = this.findDetailsFromRepository(tenantCode, roleEntity, cacheRolesMapping, true);
        }
        return currentCacheRole;
    }

    @Override
    public RoleVo findByTenantCodeAndRoleCode(String tenantCode, String roleCode) {
        if (StringUtils.isAnyBlank(tenantCode, roleCode)) {
            return null;
        }
        // The read lock is held for the whole lookup; any upgrade inside hands it back before
        // returning.
        ReentrantReadWriteLock.ReadLock readLock = this.getReadLockByTenantCode(tenantCode);
        readLock.lock();
        try {
            return realFindByRoleCode(tenantCode, roleCode);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public Set<RoleVo> findByTenantCodeAndRoleCodes(String tenantCode, Set<String> roleCodes) {
        // Returns null for blank or empty input, but an empty set when none of the codes match.
        if (StringUtils.isBlank(tenantCode) || CollectionUtils.isEmpty(roleCodes)) {
            return null;
        }
        ReentrantReadWriteLock.ReadLock readLock = this.getReadLockByTenantCode(tenantCode);
        readLock.lock();
        // Results follow the iteration order of roleCodes, and unknown codes are skipped.
        Set<RoleVo> results = Sets.newLinkedHashSet();
        try {
            for (String roleCode : roleCodes) {
                RoleVo roleVo = realFindByRoleCode(tenantCode, roleCode);
                if (roleVo != null) {
                    results.add(roleVo);
                }
            }
            return results;
        } finally {
            readLock.unlock();
        }

    }

    @Override
    public Set<RoleVo> findByTenantCodeAndUserAccount(String tenantCode, String userAccount) {
        if (StringUtils.isAnyBlank(tenantCode, userAccount)) {
            return null;
        }
        ReentrantReadWriteLock.ReadLock readLock = this.getReadLockByTenantCode(tenantCode);
        readLock.lock();
        Set<RoleVo> currentCacheRoles = Sets.newLinkedHashSet();
        try {
            Map<String, RoleVo> cacheRolesMapping = null;
            // Same on-demand tenant load as realFindByRoleCode.
            if ((cacheRolesMapping = roleCacheMapping.get(tenantCode)) == null) {
                //如果没有找到当前租户的角色信息，则尝试加载所有的角色信息
                this.findDetailsFromRepository(tenantCode);
                cacheRolesMapping = roleCacheMapping.get(tenantCode);
            }
            if (cacheRolesMapping == null) {
                return null;
            }
            // Read once, so every role is judged against the same instant.
            Date now = new Date();

            Collection<RoleVo> roles = cacheRolesMapping.values();
            if (CollectionUtils.isEmpty(roles)) {
                return null;
            }
            for (RoleVo roleVo : roles) {
                // Flagged roles are reloaded before their validity window is checked.
                if (roleVo.isCacheInvalid()) {
                    //角色缓存已失效，重新加载
                    RoleEntity roleEntity = this.roleRepository.findByTenantCodeAndRoleCode(tenantCode, roleVo.getRoleCode());
                    roleVo = this.findDetailsFromRepository(tenantCode, roleEntity, cacheRolesMapping, true);
                    if (roleVo == null) {
                        continue;
                    }
                }
                Date validEndTime = roleVo.getValidEndTime();
                Date validStartTime = roleVo.getValidStartTime();
                //角色不在有效期内，则不能给用户查询
                if ((validStartTime != null && validStartTime.after(now)) || (validEndTime != null && validEndTime.before(now))) {
                    continue;
                }
                Map<String, Set<String>> mouduleMaps = roleVo.getMouduleMaps();
                if (mouduleMaps == null || mouduleMaps.size() == 0) {
                    continue;
                }
                Collection<Set<String>> userAccountValues = mouduleMaps.values();
                for (Set<String> userAccountValue : userAccountValues) {
                    // The first module that contains the account adds the role once, and break
                    // skips the remaining modules.
                    if (userAccountValue.contains(userAccount)) {
                        currentCacheRoles.add(roleVo);
                        break;
                    }
                }
            }
        } finally {
            readLock.unlock();
        }
        // Empty when nothing matched, while a tenant with no loadable roles gives null above.
        return currentCacheRoles;
    }

    @Override
    public Set<RoleVo> findRoleTree(String tenantCode) {
        return null;
    }

    public Set<RoleVo> findRoleTree(String tenantCode, String roleCode) {
        return null;
    }
}
