package com.torvevio.nebula.rbac.sdk.service;

import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import java.util.Set;

/**
 * 角色服务缓存
 *
 */
public interface RoleVoCacheService {

    /**
     * 租户角色缓存通知变化消息通道
     */
    String TENANT_ROLE_NOTIFY = "_TENANT_ROLE_NOTIFY";

    /**
     * 租户用户角色缓存通知变化消息通道
     */
    String TENANT_ROLE_IDENTITY_NOTIFY = "_TENANT_ROLE_IDENTITY_NOTIFY";

    /**
     * 通知缓存刷新
     *
     * @param tenantCode
     */
    void notifyCacheRefresh(String tenantCode);

    /**
     * 通知缓存刷新
     * 可以是用户账号，也可以是角色编号，主要是观察者通过"_TENANT_ROLE_NOTIFY" ||  "_TENANT_ROLE_IDENTITY_NOTIFY"判断
     *
     * @param tenantCode
     * @param identity
     */
    void notifyCacheRefresh(String tenantCode, String identity);

    /**
     * 通知缓存过期，
     * 过期后需要，重新按照 {@link this#findRoleTree(java.lang.String)}方法进行数据缓存重置
     *
     * @param tenantCode
     */
    void clearCache(String tenantCode);

    /**
     * 通知缓存过期,
     * 过期后需要，重新按照 {@link this#findRoleTree(java.lang.String)}方法进行数据缓存重置
     *
     * @param tenantCode
     * @param notifyMsg
     */
    void clearCache(String tenantCode, String notifyMsg);

    /**
     * 查询租户下属的所有缓存的树结构Root角色编号
     *
     * @return
     */
    String findBaseRoleCode();

    /**
     * 查询租户下属的角色编号的角色结构体
     *
     * @param tenantCode
     * @param roleCode
     * @return
     */
    RoleVo findByTenantCodeAndRoleCode(String tenantCode, String roleCode);

    /**
     * 查询租户下属的角色编号的角色结构体集合，
     * 如果角色不存在，则删除出去。
     * 如果为空，则返回空集合
     *
     * @param tenantCode 租户编码
     * @param roleCodes  角色编码集合
     * @return
     */
    Set<RoleVo> findByTenantCodeAndRoleCodes(String tenantCode, Set<String> roleCodes);

    /**
     * 通过用户账号，获取对应的绑定角色集合
     *
     * @param tenantCode
     * @param userAccount
     * @return
     */
    Set<RoleVo> findByTenantCodeAndUserAccount(String tenantCode, String userAccount);

    /**
     * 通过租户号，获取对应的角色树集合
     *
     * @param tenantCode
     * @return
     */
    Set<RoleVo> findRoleTree(String tenantCode);

    /**
     * 通关角色编号，获取对应角色结构体，含：角色自身，父角色，子角色
     *
     * @param tenantCode
     * @param roleCode
     * @return
     */
    Set<RoleVo> findRoleTree(String tenantCode, String roleCode);
}
