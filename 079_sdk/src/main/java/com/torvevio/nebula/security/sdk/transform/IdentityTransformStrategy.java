/*
 * Declares a strategy chosen by identity type that builds a UserIdentity from account, tenant code
 * and JSON extras, ranked through Ordered.
 */
package com.torvevio.nebula.security.sdk.transform;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.security.sdk.login.UserIdentity;

import org.springframework.core.Ordered;

public interface IdentityTransformStrategy extends Ordered {
    boolean matched(String identityType);

    UserIdentity transform(String account, String tenantCode, String identityType, JSONObject ext);

}
