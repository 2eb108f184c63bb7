/*
 * Supplies the role codes for a login: the fixed configured user receives the configured roles as
 * a set, and every other account gets an empty set. tenantCode and loginDetails are not consulted.
 */
package com.torvevio.nebula.venus.boot.login;

import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.event.AuthenticationUserEventListener;
import com.torvevio.nebula.security.sdk.loginform.LoginDetails;
import com.google.common.collect.Sets;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 登录用户的角色：固定用户（independencyUser）拥有independencyRoles
 */
@Component
public class VenusAuthenticationUserEventListener implements AuthenticationUserEventListener {

    @Autowired
    private SimpleSecurityProperties simpleSecurityProperties;

    @Override
    public Set<String> onRequestRoleCodes(String tenantCode, String account, LoginDetails loginDetails) {
        final String[] roleCodes = simpleSecurityProperties.getIndependencyRoles();
        // Unset roles also give an empty set instead of null, so the result is always a mutable
        // HashSet; duplicate role codes in the configuration collapse into one entry.
        if (roleCodes == null || !StringUtils.equals(account, simpleSecurityProperties.getIndependencyUser())) {
            return Sets.newHashSet();
        }
        return Sets.newHashSet(roleCodes);
    }
}
