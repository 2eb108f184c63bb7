/*
 * Supplies the server's current date and time for the Current_DateTime bind type.
 * bindingFieldValue ignores the parameter and the external request and builds a new java.util.Date
 * on each call. Two parameters bound in the same execution can therefore differ by the time
 * between the calls.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

import java.time.temporal.Temporal;
import java.util.Date;

import org.springframework.stereotype.Component;

/**
 * 当前系统日期时间参数绑定的策略实现<br/>
 * 绑定类型为<code>Current_DateTime</code><br/>
 */
@Component("NowDateTimeParamFieldBindingStrategy")
public class NowDateTimeParamFieldBindingStrategy implements ParameterValueBindingStrategy {

    private static final String PARAM_BIND_TYPE = "Current_DateTime";

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "当前系统的日期时间（yyyy-MM-dd HH:mm:ss）";
    }

    @Override
    public Boolean getOutside() {
        return false;
    }

    public Object bindingFieldValue(ExecuteParameter executeParameter, DatabaseExecuteExternalRequest invokeParamContent) {
        // The value is a Date, not text; no formatting happens here, and it keeps millisecond
        // precision.
        return new Date();
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        return new Class[]{Date.class, Temporal.class};
    }
}
