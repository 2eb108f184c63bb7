/*
 * Hands the Spring-managed GlobalLogFilter bean to the security SDK through its
 * CustomFilterBeforeConfig hook, which obtains this filter by calling getCustomFilterBefore.
 */
package com.torvevio.nebula.monitor.local.filter;

import com.torvevio.nebula.security.sdk.config.CustomFilterBeforeConfig;

import javax.servlet.Filter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 所有入库请求日志进行拦截校验及记录
 */
@Service
public class GlobalLogFilterBeforeConfigImpl implements CustomFilterBeforeConfig {
    @Autowired
    private GlobalLogFilter globalLogFilter;

    @Override
    public Filter getCustomFilterBefore() {
        return globalLogFilter;
    }
}
