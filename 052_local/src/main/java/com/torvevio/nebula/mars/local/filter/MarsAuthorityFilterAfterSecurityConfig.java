/*
 * Exposes the injected MarsAuthorityRequestFilter bean through the security SDK's
 * CustomFilterAfterConfig hook, returning that same instance on every call.
 */
package com.torvevio.nebula.mars.local.filter;

import com.torvevio.nebula.security.sdk.config.CustomFilterAfterConfig;

import javax.servlet.Filter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 权限 spring security 过滤器配置接口
 *
 * @ClassName: MarsAuthorityFilterAfterSecurityConfig
 */
@Component
public class MarsAuthorityFilterAfterSecurityConfig implements CustomFilterAfterConfig {

    /**
     * Injected by type, so exactly one MarsAuthorityRequestFilter bean must exist for startup to
     * succeed.
     */
    @Autowired
    private MarsAuthorityRequestFilter marsAuthorityRequestFilter;

    @Override
    public Filter getCustomFilterAfter() {
        return marsAuthorityRequestFilter;
    }

}
