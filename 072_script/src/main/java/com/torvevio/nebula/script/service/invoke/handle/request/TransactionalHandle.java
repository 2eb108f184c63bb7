/*
 * Request handle whose only work is to continue the chain from within a method marked with JTA's
 * Transactional, so the handles after it run inside that transaction.
 */
package com.torvevio.nebula.script.service.invoke.handle.request;

import com.torvevio.nebula.script.context.InvokeProxyContext;
import com.torvevio.nebula.script.exception.InvokeProxyException;
import com.torvevio.nebula.script.service.invoke.HandleChain;
import com.torvevio.nebula.script.service.invoke.InvokeRequestHandle;

import javax.transaction.Transactional;

import org.springframework.stereotype.Component;

@Component("TransactionalHandle2")
public class TransactionalHandle implements InvokeRequestHandle {

    @Override
    @Transactional(rollbackOn = Exception.class)
    public void doHandle(InvokeProxyContext context, HandleChain chain) throws InvokeProxyException {
        chain.doHandle(context, HandleChain.ChainLogic.CONTINUE);
    }
}
