/*
 * Registers the role_group grouping for select-authority modes, naming the view field names and
 * repository field names that belong to role-based authorisation. Both role mode registers in this
 * package return role_group as their group code, so they attach to this group.
 */
package com.torvevio.nebula.rbac.local.register;

import com.torvevio.nebula.mars.sdk.register.SelectAuthorityModeGroupRegister;
import com.google.common.collect.Sets;

import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * 按照角色维度进行分组
 *
 */
@Component("RoleSelectAuthorityModeGroupRegister")
public class RoleAuthorityModeGroupRegister implements SelectAuthorityModeGroupRegister {
    @Override
    public String groupCode() {
        return "role_group";
    }

    @Override
    public String groupName() {
        return "按照角色维度授权";
    }

    @Override
    public Set<String> viewFieldNames() {
        return Sets.newHashSet("roleCodes", "roleCode");
    }

    @Override
    public Set<String> repositoryFieldNames() {
        return Sets.newHashSet("role_Codes", "role_Code");
    }
}
