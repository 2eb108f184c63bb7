/*
 * Supplies the application code returned by TenantUtils.getAppCode as the value for the
 * Current_AppCode bind type. No caller input is read, and getOutside reports false, as for the
 * other strategies that take their value from context.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

import org.springframework.stereotype.Component;

/**
 * 当前执行参数绑定的策略实现<br/>
 * 绑定类型为<code>Current_AppCode</code><br/>
 */
@Component("NowAppCodeParamFieldBindingStrategy")
public class NowAppCodeParamFieldBindingStrategy implements ParameterValueBindingStrategy {

    private static final String PARAM_BIND_TYPE = "Current_AppCode";

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "当前操作者顶级租户（appcode）";
    }

    @Override
    public Boolean getOutside() {
        return false;
    }

    /**
     * Both arguments are ignored. The result is whatever TenantUtils.getAppCode returns at call
     * time.
     */
    public Object bindingFieldValue(ExecuteParameter executeParameter, DatabaseExecuteExternalRequest invokeParamContent) {
        return TenantUtils.getAppCode();
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        // CharSequence is the only type listed for this bind type, and no conversion is applied to
        // what TenantUtils returns.
        return new Class[]{CharSequence.class};
    }
}
