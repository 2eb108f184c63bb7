/*
 * Declares one operation that produces a refreshed JWT string.
 */
package com.torvevio.nebula.security.sdk;

public interface AuthenticationJwtTokenService {


    /**
     * 刷新jwt
     *
     * @return
     */
    String rebuildJwt();
}
