/*
 * Declares a single-method supplier of a servlet Filter, usable as a lambda.
 */
package com.torvevio.nebula.security.sdk.config;

import javax.servlet.Filter;

@FunctionalInterface
public interface CustomFilterBeforeConfig {

    /**
     * 自定义权限过滤器
     *
     * @return
     */
    Filter getCustomFilterBefore();
}
