/*
 * Supplies the tenant code returned by TenantUtils.getTenantCode as the value for the
 * Current_TenantCode bind type. Neither the parameter nor the external request is read, and
 * getOutside reports false, as for the other strategies that take their value from context.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

import org.springframework.stereotype.Component;

/**
 * 当前二级租户参数绑定的策略实现<br/>
 * 绑定类型为<code>Current_TenantCode</code><br/>
 */
@Component("NowTenantCodeParamFieldBindingStrategy")
public class NowTenantCodeParamFieldBindingStrategy implements ParameterValueBindingStrategy {

    private static final String PARAM_BIND_TYPE = "Current_TenantCode";

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "当前操作者的业务（二级）租户（tenantCode）";
    }

    @Override
    public Boolean getOutside() {
        return false;
    }

    public Object bindingFieldValue(ExecuteParameter executeParameter, DatabaseExecuteExternalRequest invokeParamContent) {
        // The result is whatever TenantUtils returns at call time, passed through unchanged, null
        // included.
        return TenantUtils.getTenantCode();
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        return new Class[]{CharSequence.class};
    }
}
