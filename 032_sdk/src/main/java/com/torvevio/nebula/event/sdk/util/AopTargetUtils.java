/*
 * Unwraps Spring AOP proxies to the object behind them, recursing through nested proxies; anything
 * that is not an Advised AOP proxy is returned unchanged.
 */
package com.torvevio.nebula.event.sdk.util;

import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;

/**
 * 取得spring代理对象背后的目标对象
 */
public class AopTargetUtils {

    private AopTargetUtils() {
    }

    /**
     * 非代理对象原样返回；多层代理逐层解开
     */
    public static Object getTarget(Object proxy) throws Exception {
        if (!AopUtils.isAopProxy(proxy) || !(proxy instanceof Advised)) {
            return proxy;
        }
        Object target = ((Advised) proxy).getTargetSource().getTarget();
        // A target source that yields no target leaves the proxy itself as the answer instead of
        // returning null.
        if (target == null) {
            return proxy;
        }
        return getTarget(target);
    }
}
