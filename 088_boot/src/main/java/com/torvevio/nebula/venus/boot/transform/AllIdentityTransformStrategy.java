/*
 * Converts any incoming identity into a VenusUserIdentity. matched accepts every source type, and
 * getOrder returns 0. transform keeps the source account and tenant but replaces the roles with
 * the configured independency roles.
 */
package com.torvevio.nebula.venus.boot.transform;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.torvevio.nebula.security.sdk.transform.IdentityTransformStrategy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 所有身份转换策略
 */
@Component
public class AllIdentityTransformStrategy implements IdentityTransformStrategy{

    @Autowired
    private SimpleSecurityProperties simpleSecurityProperties;

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public boolean matched(String sourceIdentityType) {
        return true;
    }

    @Override
    public UserIdentity transform(String sourceIdentityType, String sourceTenantCode,
                                  String sourceAccount, JSONObject userObject) {
        // Roles in userObject are ignored. Every transformed identity gets the same configured
        // role codes, which are passed along even when null or empty.
        final String[] roleCodes = simpleSecurityProperties.getIndependencyRoles();
        return new VenusUserIdentity(sourceAccount, sourceTenantCode, roleCodes);
    }
}
