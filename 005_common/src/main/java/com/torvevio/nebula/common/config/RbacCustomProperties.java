/*
 * Binds properties under the rbac prefix: role codes exempt from method permission checks, role
 * codes that may not be deleted, and a base role code that stays BASEROLE unless configured.
 */
package com.torvevio.nebula.common.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 角色管理相关配置信息
 */
@Component
@ConfigurationProperties(prefix = "rbac")
public class RbacCustomProperties {

    /**
     * 忽略角色分配权限检查的角色code
     */
    private String[] ignoreMethodCheckRoles;

    /**
     * 不允许删除的角色code
     */
    private String[] deleteDenys;

    /**
     * 基础角色编码
     */
    private String baseRoleCode = "BASEROLE";

    /**
     * Returns the bound array itself, or null when nothing is configured; the same holds for
     * getDeleteDenys.
     */
    public String[] getIgnoreMethodCheckRoles() {
        return ignoreMethodCheckRoles;
    }

    public String[] getDeleteDenys() {
        return deleteDenys;
    }

    public String getBaseRoleCode() {
        return baseRoleCode;
    }

    public void setIgnoreMethodCheckRoles(String[] ignoreMethodCheckRoles) {
        this.ignoreMethodCheckRoles = ignoreMethodCheckRoles;
    }

    public void setDeleteDenys(String[] deleteDenys) {
        this.deleteDenys = deleteDenys;
    }

    public void setBaseRoleCode(String baseRoleCode) {
        this.baseRoleCode = baseRoleCode;
    }

}
