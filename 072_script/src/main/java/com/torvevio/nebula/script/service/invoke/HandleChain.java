package com.torvevio.nebula.script.service.invoke;

import com.torvevio.nebula.script.context.InvokeProxyContext;
import com.torvevio.nebula.script.exception.InvokeProxyException;

/**
 * 业务流扩展接口
 *
 */
public interface HandleChain {

    /**
     * 执行当前节点
     *
     * @param context    invoke context
     * @param chainLogic chainLogic
     * @throws InvokeProxyException InvokeProxyException
     */
    void doHandle(InvokeProxyContext context, ChainLogic chainLogic) throws InvokeProxyException;

    /**
     * 执行逻辑
     */
    enum ChainLogic {
        /**
         * 继续执行
         */
        CONTINUE,
        /**
         * 中断请求链，转入响应链执行
         */
        BREAK,
    }
}
