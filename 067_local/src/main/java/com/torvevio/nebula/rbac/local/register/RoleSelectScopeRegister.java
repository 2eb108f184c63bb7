/*
 * Role-based scope check for selection. matched reports whether the current caller holds at least
 * one of the role codes in scopeValues. It reads the caller's roles from Spring Security's
 * thread-bound context and is offered to the UI through the role_tree control key.
 */
package com.torvevio.nebula.rbac.local.register;

import com.torvevio.nebula.mars.sdk.register.SelectScopeRegister;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.google.common.collect.Sets;

import java.util.Collection;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 角色范围的选择
 *
 */
@Component("RoleSelectScopeRegister")
public class RoleSelectScopeRegister implements SelectScopeRegister {
    @Override
    public String scopeKey() {
        return "role_scope";
    }

    @Override
    public String selectName() {
        return "按角色范围进行选择";
    }

    @Override
    public String controlKey() {
        return "role_tree";
    }

    @Override
    public String controlName() {
        return "角色选择树";
    }

    @Override
    public boolean matched(UserIdentity loginDetails, String[] scopeValues) {
        SecurityContext securityContext = SecurityContextHolder.getContext();
        Authentication authentication = securityContext.getAuthentication();
        if (authentication == null) {
            // With no Authentication, or with no authorities, the caller matches no scope.
            return false;
        }
        Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
        if (CollectionUtils.isEmpty(authorities)) {
            return false;
        }
        String[] roleForUser = authorities.stream().map(GrantedAuthority::getAuthority).toArray(String[]::new);

        // Both arrays become hash sets, and any shared string counts as a match. For example,
        // roles {ADMIN, USER} against scope {USER, AUDIT} share USER and return true. The
        // comparison is exact and case-sensitive, and an empty scopeValues array never matches.
        return !Sets.intersection(Sets.newHashSet(roleForUser), Sets.newHashSet(scopeValues)).isEmpty();
    }
}
