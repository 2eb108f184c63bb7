package com.torvevio.nebula.competence.sdk.service;

import java.util.List;

/**
 * 按钮权限中间表的服务接口定义
 *
 */
public interface ButtonRoleMappingService {

    /**
     * 根据角色代码及按钮代码集合，构建对应的中间关联表的数据
     *
     * @param roleCode    需要构建关联关系的角色代码
     * @param tenantCode  租户代码
     * @param buttonCodes 需要构建对应的按钮代码集合
     */
    void bindRole(String roleCode, String tenantCode, String[] buttonCodes);

    /**
     * 逻辑删除当前角色对应的所有按钮信息
     *
     * @param roleCode    需要构建关联关系的角色代码
     * @param tenantCode  调用的租户资源
     */
    void unbindByRoleCode(String roleCode, String tenantCode);

    /**
     * 逻辑删除当前角色对应的按钮信息
     *
     * @param roleCode    需要构建关联关系的角色代码
     * @param tenantCode  调用的租户资源
     * @param buttonCodes 需要构建对应的按钮代码集合
     */
    void unbindByRoleCodeAndButtonCodes(String roleCode, String tenantCode, String[] buttonCodes);

    /**
     * 重新构建角色对应的按钮信息
     *
     * @param roleCode    需要构建关联关系的角色代码
     * @param tenantCode  调用的租户资源
     * @param buttonCodes 需要构建对应的按钮代码集合
     */
    void rebindRole(String roleCode, String tenantCode, String[] buttonCodes);

    /**
     * 重新构建角色对应的按钮信息
     *
     * @param buttonCodes 需要构建对应的按钮代码集合
     * @param roleCode    需要构建关联关系的角色代码
     * @param tenantCode  调用的租户资源
     */
    void rebindRole(String[] buttonCodes, String roleCode, String tenantCode);

    /**
     * 根据角色代码获取当前子角色对应的关联数量
     *
     * @param roleCode    需要构建关联关系的角色代码
     * @param tenantCode  调用的租户资源
     * @return 返回被关联到角色上的数量
     */
    long countByRoleCodeAndTenantCode(String roleCode, String tenantCode);

    /**
     * 根据按钮代码获取当前按钮对应的关联数量
     *
     * @param buttonCode 按钮代码
     * @return 返回按钮关联到角色上的数量
     */
    long countByButtonCode(String buttonCode);

    /**
     * 获取当前角色对应的按钮业务编号信息
     *
     * @param roleCode    需要构建关联关系的角色代码
     * @param tenantCode  调用的租户资源
     * @return 返回当前角色对应的权限按钮代码集合
     */
    List<String> findButtonsIdsByRoleCode(String roleCode, String tenantCode);
}
