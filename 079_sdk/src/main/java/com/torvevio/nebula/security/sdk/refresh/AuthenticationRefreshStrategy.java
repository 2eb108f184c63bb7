/*
 * Declares a refresh strategy: matched tests whether it handles the given object, and refresh
 * builds a new UserIdentity from it; Ordered supplies a ranking.
 */
package com.torvevio.nebula.security.sdk.refresh;

import com.torvevio.nebula.security.sdk.login.UserIdentity;

import org.springframework.core.Ordered;

public interface AuthenticationRefreshStrategy extends Ordered {
    /**
     * 条件
     *
     * @param object
     * @return
     */
    boolean matched(Object object);

    /**
     * 构建UserIdentity
     *
     * @param object
     * @return
     */
    UserIdentity refresh(Object object);

}
