/*
 * Checked exception that carries the chain context along with the original cause.
 */
package com.torvevio.nebula.script.exception;

import com.torvevio.nebula.script.context.InvokeProxyContext;

/**
 * invoke调用链路中出现的异常，带有出现异常时的调用上下文
 */
public class InvokeProxyException extends Exception {

    private static final long serialVersionUID = 4893604733917434377L;

    /**
     * transient: the context is not serialized, so getContext returns null after deserialization.
     */
    private final transient InvokeProxyContext context;

    public InvokeProxyException(InvokeProxyContext context, Exception cause) {
        // The message is copied from the cause, or is null when there is no cause.
        super(cause == null ? null : cause.getMessage(), cause);
        this.context = context;
    }

    public InvokeProxyContext getContext() {
        return context;
    }
}
