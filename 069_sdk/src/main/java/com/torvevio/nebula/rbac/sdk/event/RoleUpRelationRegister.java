package com.torvevio.nebula.rbac.sdk.event;

import java.util.List;

/**
 * 角色上层业务关系注册接口:
 * 目前主要是，通过业务注册名称，获取对应业务模块的用户账号数据
 * (重点：类型名称不能重复，必须不重复，为下一缓存提供数据)
 *
 */
public interface RoleUpRelationRegister {

    /**
     * 其他业务模块的注册名称，例如：部门模块，
     *
     * @return
     */
    String moduleName();

    /**
     * 通过用户账号，获取对应模块的用户账号数据
     *
     * @param tenantCode
     * @param userAccount
     * @return
     */
    List<String> onRequestUserAccount(String tenantCode, String userAccount);
}
