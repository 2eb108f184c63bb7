package com.torvevio.nebula.script.service.invoke;

import com.torvevio.nebula.script.context.InvokeProxyContext;
import com.torvevio.nebula.script.exception.InvokeProxyException;

/**
 * handleException is called only when the context holds an exception, and may be called twice for
 * one node, so it should not change state.
 */
public interface InvokeResponseHandle {

    /**
     * 判定是否能进行异常处理
     *
     * @param invokeProxyContext 上下文
     * @return true进行处理，反之不处理
     */
    boolean handleException(InvokeProxyContext invokeProxyContext);

    /**
     * 脚本异常校验处理
     *
     * @param invokeProxyContext invoke代理上下文核心参数，不允许进行任何内部参数的修改、覆盖行为，能支持链条中存在的其他HandleTask之间传递信息，请规避逻辑错误BUG。
     * @param handleChain        handleChain请求处理链
     */
    void doHandle(InvokeProxyContext invokeProxyContext, HandleChain handleChain) throws InvokeProxyException;
}
