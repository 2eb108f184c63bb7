package com.torvevio.nebula.competence.local.service;

/**
 * @Description 角色绑定功能分组
 */
public interface CompetenceRoleMappingService {

    /**
     * 为角色绑定功能分组
     *
     * @param roleCode 角色编码
     * @param competenceCodes 功能分组编码
     */
    void bindRole(String roleCode, String[] competenceCodes);

    /**
     * 解除功能分组与角色的绑定
     *
     * @param roleCode 角色编码
     * @param tenantCode 租户编码
     * @param competenceCodes 功能分组编码
     */
    void unbindByRoleCodeAndCompetenceCodes(String roleCode, String tenantCode, String[] competenceCodes);

    /**
     * 解除功能分组与角色的绑定
     *
     * @param roleCode 角色Code
     * @param tenantCode 租户编码
     */
    void unbindByRoleCode(String roleCode, String tenantCode);

    /**
     * 角色重新绑定功能分组
     *
     * @param roleCode 角色编码
     * @param tenantCode 租户编码
     * @param competenceCodes 功能分组编码
     */
    void reBindRole(String roleCode, String tenantCode, String[] competenceCodes);

    /**
     * 角色重新绑定功能分组
     *
     * @param competenceCodes 功能分组编码
     * @param roleCode 角色编码
     * @param tenantCode 租户编码
     */
    void reBindRole(String[] competenceCodes, String roleCode, String tenantCode);
}
