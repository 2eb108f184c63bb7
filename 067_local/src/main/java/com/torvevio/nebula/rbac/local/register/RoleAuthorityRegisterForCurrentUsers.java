/*
 * Supplies role-dimension values at request time. isStaticValue is false and staticValue returns
 * null; dynamicValue takes the authority strings of the current Authentication from Spring
 * Security's thread-bound context. It returns them as a String array, sorted as 1 under role_group
 * and handled by the chartArrayMarsAuthorityAstConverter key.
 */
package com.torvevio.nebula.rbac.local.register;

import com.torvevio.nebula.mars.sdk.register.SelectAuthorityModeRegister;
import com.torvevio.nebula.security.sdk.login.UserIdentity;

import java.util.Collection;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 获取角色维度的值
 * <p>
 * 此值取自当前安全上下文中登录者的角色
 *
 */
@Component("roleSelectAuthorityRegisterForCurrentUsers")
public class RoleAuthorityRegisterForCurrentUsers implements SelectAuthorityModeRegister {
    @Override
    public String modeKey() {
        return "roleAuthorityRegisterForCurrentUsers";
    }

    @Override
    public String modeName() {
        return "按照当前登录者/操作者的角色进行角色维度的值确认";
    }

    @Override
    public String controlKey() {
        // The control key is the same string as the mode key.
        return "roleAuthorityRegisterForCurrentUsers";
    }

    @Override
    public int sort() {
        return 1;
    }

    @Override
    public String groupCode() {
        return "role_group";
    }

    @Override
    public Class<?> modeValueClass() {
        return String.class;
    }

    @Override
    public boolean isStaticValue() {
        return false;
    }

    @Override
    public boolean isArrayValue() {
        return true;
    }

    @Override
    public Object staticValue(String[] staticValues) {
        return null;
    }

    @Override
    public Object dynamicValue(UserIdentity loginDetails, String modeGroupCode) {
        SecurityContext securityContext = SecurityContextHolder.getContext();
        Authentication authentication = securityContext.getAuthentication();
        // When this thread's context has no Authentication, the result is null rather than an
        // empty array.
        if (authentication == null) {
            return null;
        }
        Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
        // A null or empty authority collection also gives null.
        if (CollectionUtils.isEmpty(authorities)) {
            return null;
        }
        // Each GrantedAuthority becomes its string, in iteration order; for example, authorities
        // ADMIN and USER give {"ADMIN", "USER"}. This matches isArrayValue returning true.
        return authorities.stream().map(GrantedAuthority::getAuthority).toArray(String[]::new);
    }

    @Override
    public String converterKey() {
        return "chartArrayMarsAuthorityAstConverter";
    }
}
