/*
 * Public entry point that hides the chain behind invoke. It stores the call parameters in its own
 * context, starts the target chain with CONTINUE and reads the result back from that same context.
 * One context object lives per proxy and is reused by every invoke call.
 */
package com.torvevio.nebula.script.service.invoke;

import com.torvevio.nebula.script.context.InvokeParams;
import com.torvevio.nebula.script.context.InvokeProxyContext;
import com.torvevio.nebula.script.exception.InvokeProxyException;

import org.apache.commons.lang3.Validate;

/**
 * 1、该类的invoke方法用于发起调用，并返回上下文中的结果；
 * 2、该类的实际执行逻辑由HandleChain类的doHandle方法进行实现与执行，不允许直接调用该类本身的doHandle方法；
 * 3、该类需要配合InvokeProxyBuilder进行实例化操作；
 */
public class InvokeProxy implements HandleChain {
    /**
     * 当前代理实例的调用上下文
     */
    private InvokeProxyContext invokeProxyContext = new InvokeProxyContext();
    /**
     * 本质上该对象在该类中只做了唯一动作，doHandle，其他逻辑均不处理
     */
    private HandleChain targetHandleChain;

    /**
     * 执行逻辑
     *
     * @param invokeParams invok执行参数
     * @return Object 脚本执行用于返回的结果内容
     * @throws InvokeProxyException script请求执行之时出现异常则抛出
     */
    public Object invoke(InvokeParams invokeParams) throws InvokeProxyException {
        // Validate.notNull throws NullPointerException here when the proxy was not wired by
        // InvokeProxyBuilder.
        Validate.notNull(this.targetHandleChain, "错误的代理目标，请检查!!");
        this.invokeProxyContext.setParams(invokeParams);
        this.targetHandleChain.doHandle(this.invokeProxyContext, ChainLogic.CONTINUE);
        //获取结果内容
        return this.invokeProxyContext.getResult();
    }

    @Override
    public void doHandle(InvokeProxyContext invokeProxyContext, ChainLogic chainLogic) throws InvokeProxyException {
        // The proxy is not a chain step, since nodes receive the target chain and never the proxy.
        throw new IllegalArgumentException("不允许在服务过程代理器中直接调用doHandle(invokeProxyContext, ChainLogic)方法;");
    }

    /**
     * 内部设定
     *
     * @param targetHandleChain targetHandleChain
     */
    void setTargetHandleChain(HandleChain targetHandleChain) {
        this.targetHandleChain = targetHandleChain;
    }
}
