/*
 * Mutable state shared by the nodes of one invoke chain. AbstractHandleChain records exceptions
 * here and later checks whether one is still set.
 */
package com.torvevio.nebula.script.context;

/**
 * 一次invoke调用的上下文：调用参数、调用结果，以及链路执行中记录下来的异常
 */
public class InvokeProxyContext {

    /**
     * 调用参数
     */
    private InvokeParams params;

    /**
     * 调用结果，由链路中的节点设定
     */
    private Object result;

    /**
     * 链路执行中出现的异常，响应链节点处理完成后可将其清除
     */
    private Exception exception;

    public InvokeParams getParams() {
        return params;
    }

    public void setParams(InvokeParams params) {
        this.params = params;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        // Setting null clears the recorded exception, so the chain no longer rethrows it.
        this.exception = exception;
    }

    /**
     * 是否记录了异常
     */
    public boolean isException() {
        // True while any exception is recorded; this is the test rethrowException uses.
        return exception != null;
    }
}
