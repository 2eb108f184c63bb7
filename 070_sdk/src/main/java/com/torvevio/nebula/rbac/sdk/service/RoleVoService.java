package com.torvevio.nebula.rbac.sdk.service;

import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

/**
 * Enable, disable and delete act on arrays of role codes without a tenant code, while lookup needs
 * both tenant and role code; copy returns nothing, unlike create and update.
 */
public interface RoleVoService {
    /**
     * 创建一个角色信息
     *
     * @param roleVo 角色信息
     * @return 角色信息
     */
    RoleVo create(RoleVo roleVo);

    /**
     * 修改角色信息
     *
     * @param roleVo 角色信息
     * @return 角色信息
     */
    RoleVo update(RoleVo roleVo);

    /**
     * 启用角色信息
     *
     * @param roleCodes 角色编码
     */
    void enable(String[] roleCodes);

    /**
     * 停用角色信息
     *
     * @param roleCodes 角色编码
     */
    void disable(String[] roleCodes);

    /**
     * 根据角色编码删除角色信息
     *
     * @param roleCodes 角色编码
     */
    void deleteByRoleCodes(String[] roleCodes);

    /**
     * 根据租户编码和角色编码获取角色信息
     *
     * @param tenantCode 租户编码
     * @param roleCode   角色编码
     * @return 角色信息
     */
    RoleVo findByTenantCodeAndRoleCode(String tenantCode, String roleCode);

    /**
     * 根据角色信息复制角色
     *
     * @param roleVo 角色信息
     */
    void copy(RoleVo roleVo);
}
