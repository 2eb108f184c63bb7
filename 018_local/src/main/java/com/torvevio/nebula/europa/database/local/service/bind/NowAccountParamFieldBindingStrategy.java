/*
 * Supplies the name of the authenticated principal as the value for the Current_Account bind type.
 * bindingFieldValue ignores both arguments and reads the Authentication from Spring Security's
 * SecurityContextHolder. The result therefore depends on the current security context, not on the
 * request.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * 当前执行者账号参数绑定的策略实现<br/>
 * 绑定类型为<code>Current_Account</code><br/>
 */
@Component("NowAccountParamFieldBindingStrategy")
public class NowAccountParamFieldBindingStrategy implements ParameterValueBindingStrategy {

    private static final String PARAM_BIND_TYPE = "Current_Account";

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "查询执行者账号";
    }

    @Override
    public Boolean getOutside() {
        // False here and in the other strategies that take their value from runtime context; the
        // strategies that read the caller's request return true.
        return false;
    }

    public Object bindingFieldValue(ExecuteParameter executeParameter, DatabaseExecuteExternalRequest invokeParamContent) {
        SecurityContext securityContext = SecurityContextHolder.getContext();
        Authentication authentication = securityContext.getAuthentication();
        if (authentication == null) {
            // When the context holds no Authentication, the parameter binds to null.
            return null;
        }
        return authentication.getName();
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        return new Class[]{CharSequence.class};
    }
}
