/*
 * Hands the AuthInterfaceFilter bean to the security SDK through CustomFilterAfterConfig, which is
 * where the SDK reads custom filters to place in its own filter chain.
 */
package com.torvevio.nebula.monitor.local.filter;

import com.torvevio.nebula.security.sdk.config.CustomFilterAfterConfig;

import javax.servlet.Filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 需要将这个Filter放到某一个已经存在的 Filter 链的某个位置之后的话，
 * 则只需要加入spring security 包的 jar包依赖，然后实现 CustomFilterAfterConfig 接口
 */
@Component
public class AuthInterfaceFilterAfterConfigImpl implements CustomFilterAfterConfig {

    private static final Logger log = LoggerFactory.getLogger(AuthInterfaceFilterAfterConfigImpl.class);

    @Autowired
    private AuthInterfaceFilter authInterfaceFilter;

    @Override
    public Filter getCustomFilterAfter() {
        // Returns the injected singleton component, so one filter instance and its services handle
        // every request.
        return authInterfaceFilter;
    }
}
