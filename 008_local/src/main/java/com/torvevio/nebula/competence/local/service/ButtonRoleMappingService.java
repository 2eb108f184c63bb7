package com.torvevio.nebula.competence.local.service;

/**
 * 按钮的角色操作
 *
 */
public interface ButtonRoleMappingService {

    /**
     * 为角色绑定按钮
     *
     * @param buttonCodes
     *          按钮编码
     * @param tenantCode
     *          租户编码
     * @param roleCode
     *          角色编码
     */
    void bindRole(String roleCode, String tenantCode, String[] buttonCodes);

    /**
     * 根据角色编码 和 租户编码 解绑 角色 按钮
     *
     * @param buttonRoleCode
     *          角色编码
     * @param tenantCode
     *          租户编码
     */
    void unbindByRoleCode(String buttonRoleCode, String tenantCode);
    /**
     * 根据角色编码、租户编码 和 按钮编码 解绑 角色 按钮
     *
     * @param buttonRoleCode
     *          角色编码
     * @param tenantCode
     *          租户编码
     * @param buttonCode
     *          按钮编码
     */
    void unbindByRoleCodeAndButtonCodes(String buttonRoleCode, String tenantCode, String[] buttonCode);

    /**
     * 角色重新绑定按钮
     *
     * @param roleCode
     *          角色编码
     * @param tenantCode
     *          租户编码
     * @param buttonCodes
     *          按钮编码
     */
    void rebindRole(String roleCode, String tenantCode, String[] buttonCodes);

    /**
     * 有角色重新绑定按钮
     *
     * @param buttonCodes
     *          按钮编码
     * @param roleCode
     *          角色编码
     * @param tenantCode
     *          租户编码
     */
    void rebindRole(String[] buttonCodes, String roleCode, String tenantCode);


    /**
     * 通过角色 + 租户 查询角色按钮映射数量
     * @param roleCode
     *          角色编码
     * @param tenantCode
     *          租户编码
     * @return 映射数量
     */
    long countByRoleCodeAndTenantCode(String roleCode, String tenantCode);

    /**
     * 通过按钮 code 查询 按钮-角色 的映射数量
     *
     * @param buttonCode
     *          按钮编码
     * @return 映射数量
     */
    long countByButtonCode(String buttonCode);
}
