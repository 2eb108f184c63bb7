/*
 * Resolves "Input_String_Month" parameters by reading the external request attribute named after
 * the parameter and returning its string form, or null when the attribute is absent. The MM
 * pattern is shown only in the display name and is never enforced.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

import org.springframework.stereotype.Component;

/**
 * 月份字段绑定策略
 */
@Component("StringMonthParamFieldBindingStrategy")
public class StringMonthParamFieldBindingStrategy implements ParameterValueBindingStrategy {
    /**
     * 月份字段的数据绑定类型
     */
    private static final String PARAM_BIND_TYPE = "Input_String_Month";

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "外部传入的日期（MM）字符串";
    }

    @Override
    public Boolean getOutside() {
        return true;
    }

    public Object bindingFieldValue(ExecuteParameter executeParameter, DatabaseExecuteExternalRequest invokeParamContent) {
        DatabaseExecuteParameter databaseExecuteParameter = (DatabaseExecuteParameter)executeParameter;
        String paramName = databaseExecuteParameter.getParamName();
        // The lookup key is the configured parameter name exactly as stored on the
        // DatabaseExecuteParameter.
        Object value = invokeParamContent.getAttribute(paramName);
        if (value == null) {
            return null;
        }
        // No padding or range check is applied: an Integer 3 becomes "3", not "03", and 13 also
        // passes through.
        return value.toString();
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        // A new array is built on each call, so a caller changing it does not affect later calls.
        return new Class<?>[] {CharSequence.class};
    }
}
