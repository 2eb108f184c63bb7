/*
 * Answers every role lookup with the single code ADMIN, whatever tenant and account are given, so
 * the login provider grants that one role to each account it authenticates.
 */
package com.torvevio.nebula.security.local.notifier;

import com.torvevio.nebula.security.sdk.event.AuthenticationUserEventListener;
import com.google.common.collect.Sets;

import java.util.Set;

public class DefaultAuthenticationUserEventListener implements AuthenticationUserEventListener {
    @Override
    public Set<String> onRequestRoleCodes(String tenantCode, String account) {
        return Sets.newHashSet("ADMIN");
    }
}
