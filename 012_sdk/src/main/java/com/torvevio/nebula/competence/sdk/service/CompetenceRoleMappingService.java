package com.torvevio.nebula.competence.sdk.service;

import java.util.List;

/**
 * 权限与角色关系的中间表的服务接口定义
 *
 */
public interface CompetenceRoleMappingService {

    /**
     * 根据权限代码及角色代码集合，构建对应的中间关联表的数据
     *
     * @param competenceCode 权限代码
     * @param roleCodes      角色代码集合
     */
    void bindRole(String competenceCode, String[] roleCodes);

    /**
     * 根据角色代码及权限代码集合，逻辑删除对应的中间关联表的数据
     *
     * @param roleCode        角色代码
     * @param tenantCode      调用的租户资源
     * @param competenceCodes 权限代码集合
     */
    void unbindByRoleCodeAndCompetenceCodes(String roleCode, String tenantCode, String[] competenceCodes);

    /**
     * 根据角色代码，逻辑删除对应的中间关联表的数据（逻辑删除角色对应的所有权限信息）
     *
     * @param roleCode   角色代码
     * @param tenantCode 调用的租户资源
     */
    void unbindByRoleCode(String roleCode, String tenantCode);

    /**
     * <p>
     * 根据当前的角色代码，构建对应的权限中间表数据
     * </p>
     *
     * @param roleCode        角色代码
     * @param tenantCode      调用的租户资源
     * @param competenceCodes 权限代码集合
     */
    void reBindRole(String roleCode, String tenantCode, String[] competenceCodes);

    /**
     * Same arguments as the reBindRole above, but with the competence codes first. The two
     * overloads differ only by parameter order, so callers pick one by argument position. roleCode
     * and tenantCode are both String, so swapping them still compiles.
     */
    void reBindRole(String[] competenceCodes, String roleCode, String tenantCode);

    /**
     * 根据角色业务编号，查找当前角色对应的所有有效状态的权限的Id信息
     * 属于一个非常基础的操作方法
     *
     * @param roleCode   需要查找的角色代码
     * @param tenantCode 调用的租户资源
     * @return 返回当前角色对应的有效的权限信息的主键ID集合
     */
    List<String> findCompetenceIdsByRoleCode(String roleCode, String tenantCode);


}
