package com.torvevio.nebula.security.sdk.config;

import javax.servlet.Filter;

/**
 * 自定义权限过滤器配置
 *
 */
@FunctionalInterface
public interface CustomFilterAfterConfig {

    /**
     * 自定义权限过滤器
     *
     * @return
     */
    Filter getCustomFilterAfter();
}
