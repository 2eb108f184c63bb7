/*
 * Answers which accounts belong to a role for the venus module: the fixed configured user is the
 * only member of any role listed in independencyRoles, and every other role gets an empty list.
 * The tenant code is ignored.
 */
package com.torvevio.nebula.venus.boot.login;

import com.torvevio.nebula.rbac.sdk.event.RoleUpRelationRegister;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 角色的用户账号：固定用户（independencyUser）属于independencyRoles中的每一个角色
 */
@Component
public class VenusRoleUpRelationRegister implements RoleUpRelationRegister {

    @Autowired
    private SimpleSecurityProperties simpleSecurityProperties;

    @Override
    public String moduleName() {
        return "venus";
    }

    @Override
    public List<String> onRequestUserAccount(String tenantCode, String roleCode) {
        final String user = simpleSecurityProperties.getIndependencyUser();
        // ArrayUtils.contains returns false for a null array, so unset roles give an empty list
        // rather than an exception.
        if (StringUtils.isBlank(user) || !ArrayUtils.contains(simpleSecurityProperties.getIndependencyRoles(), roleCode)) {
            return Lists.newArrayList();
        }
        return Lists.newArrayList(user);
    }
}
