/*
 * Base class for chain nodes. buildException stores a failure in the shared context, and
 * rethrowException throws it later if it is still set.
 */
package com.torvevio.nebula.script.service.invoke;

import com.torvevio.nebula.script.context.InvokeProxyContext;
import com.torvevio.nebula.script.exception.InvokeProxyException;

/**
 * 业务链调度的公共部分：记录链路中出现的异常，以及在链路回退时抛出尚未被处理的异常
 */
public abstract class AbstractHandleChain implements HandleChain {

    /**
     * 将异常记录到上下文中；已经包装过的InvokeProxyException记录其原始异常
     */
    protected void buildException(InvokeProxyContext context, Exception e) {
        Exception cause = e;
        // Unwraps one level only. An InvokeProxyException wrapping an IOException records the
        // IOException, so the rethrow does not wrap it twice.
        if (e instanceof InvokeProxyException && e.getCause() instanceof Exception) {
            cause = (Exception) e.getCause();
        }
        context.setException(cause);
    }

    /**
     * 上下文中仍有异常（没有响应链节点将其处理并清除）时，以InvokeProxyException抛出
     */
    protected void rethrowException(InvokeProxyContext context) throws InvokeProxyException {
        // Throws only while an exception is still recorded. A node that calls setException(null)
        // suppresses it.
        if (context.isException()) {
            throw new InvokeProxyException(context, context.getException());
        }
    }
}
