package com.torvevio.nebula.rbac.sdk.service;

import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import java.util.List;

/**
 * <p>
 * 角色服务类 RoleService
 * </p>
 */
public interface RoleVoService {

    /**
     * 创建角色
     *
     * @param roleVo
     * @return
     */
    RoleVo create(RoleVo roleVo);

    /**
     * 编辑角色
     *
     * @param roleVo
     * @return
     */
    RoleVo update(RoleVo roleVo);

    /**
     * 变更角色的状态改为启用
     *
     * @param roleCodes
     */
    void enable(List<String> roleCodes);

    /**
     * 变更角色的状态改为禁用
     *
     * @param roleCodes
     */
    void disable(List<String> roleCodes);

    /**
     * 删除角色
     *
     * @param roleCodes
     */
    void delete(List<String> roleCodes);

    /**
     * 通过租户编号以及角色编号获取对应角色设置（Vo）
     *
     * @param tenantCode
     * @param roleCode
     * @return
     */
    RoleVo findByTenantCodeAndRoleCode(String tenantCode, String roleCode);

    /**
     * 通过角色编号获取对应角色（Vo）
     *
     * @param roleCode
     * @return
     */
    RoleVo findByRoleCode(String roleCode);

    /**
     * 通过角色编号集合，批量获取角色（Vo）
     *
     * @param roleCodes
     * @return
     */
    List<RoleVo> findByRoleCodes(List<String> roleCodes);

    /**
     * 通过角色主键，获取角色数据结构
     *
     * @param id
     * @return
     */
    RoleVo findById(String id);

    /**
     * 通过角色主键，获取角色数据结构
     *
     * @param ids
     * @return
     */
    List<RoleVo> findByIds(List<String> ids);

    /**
     * 复制角色
     * @param roleVo
     */
    void copy(RoleVo roleVo);
}
