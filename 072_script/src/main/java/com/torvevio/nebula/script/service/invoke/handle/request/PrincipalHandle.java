/*
 * Request handle that reads the current Spring Security authentication and stores its name in the
 * invoke parameters under "principal". It then passes control on to the next handle in the chain.
 */
package com.torvevio.nebula.script.service.invoke.handle.request;

import com.torvevio.nebula.script.context.InvokeParams;
import com.torvevio.nebula.script.context.InvokeProxyContext;
import com.torvevio.nebula.script.exception.InvokeProxyException;
import com.torvevio.nebula.script.service.invoke.HandleChain;
import com.torvevio.nebula.script.service.invoke.InvokeRequestHandle;

import org.apache.commons.lang3.Validate;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component("PrincipalHandle2")
public class PrincipalHandle implements InvokeRequestHandle {

    @Override
    public void doHandle(InvokeProxyContext context, HandleChain chain) throws InvokeProxyException {
        SecurityContext securityContext = SecurityContextHolder.getContext();
        // Validate.notNull throws NullPointerException with this message when no security context
        // or no authentication is present, so the chain stops there and later handles never run.
        Validate.notNull(securityContext, "未获取登录信息");
        Authentication authentication = securityContext.getAuthentication();
        Validate.notNull(authentication, "未获取登录信息");
        String userAccount = authentication.getName();
        InvokeParams invokeParams = context.getParams();
        invokeParams.putInvokeParam("principal", userAccount);

        // CONTINUE is called only after the principal is stored, so handles further down can read
        // it from the params.
        chain.doHandle(context, HandleChain.ChainLogic.CONTINUE);
    }
}
