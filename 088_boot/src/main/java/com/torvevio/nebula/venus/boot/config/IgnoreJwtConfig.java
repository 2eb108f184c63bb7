package com.torvevio.nebula.venus.boot.config;

import com.torvevio.nebula.common.filters.TenantFilter;
import com.torvevio.nebula.security.sdk.config.NebulaWebSecurityConfigurerAdapter;
import com.torvevio.nebula.venus.boot.filter.IgnoreJwtFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.stereotype.Component;

/**
 * @ClassName IgnoreJwtConfig
 */
@Component
public class IgnoreJwtConfig implements NebulaWebSecurityConfigurerAdapter {

    @Autowired
    private IgnoreJwtFilter ignoreJwtFilter;

    /**
     * Order matters: ignoreJwtFilter reads the request's tenant, so it runs after the TenantFilter
     * (which the security configuration places after JwtSecurityAuthorizationFilter). It acts only
     * on requests without a jwt header, the jwt filter only on requests with one.
     */
    @Override
    public void configure(HttpSecurity http) throws Exception {
        /** 对免登录无需权限认证的url进行JWT token解析及token转成本地token的工作 */
        http.addFilterAfter(ignoreJwtFilter, TenantFilter.class);
    }
}
