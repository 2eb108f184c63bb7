package com.torvevio.nebula.script.service.invoke;

import com.torvevio.nebula.script.context.InvokeProxyContext;
import com.torvevio.nebula.script.exception.InvokeProxyException;

/**
 * script执行之前的前置参数校验核心接口
 * doHandle方法的实现极度不建议针对context进行任何的increase操作，部分情景可能存在上下文参数直接覆盖的风险，需要对该动作进行规避处理
 */
public interface InvokeRequestHandle {

    /**
     * 脚本异常校验处理
     *
     * @param invokeProxyContext invoke代理上下文核心参数，不允许进行任何内部参数的修改、覆盖行为，能支持链条中存在的其他HandleTask之间传递信息，请规避逻辑错误BUG。
     * @param handleChain        handleChain请求处理链
     * @throws InvokeProxyException 请求处理异常，统一按照InvokeProxyException进行处理
     */
    void doHandle(InvokeProxyContext invokeProxyContext, HandleChain handleChain) throws InvokeProxyException;
}
