/*
 * Resolves "Input_String_Year" parameters by reading the external request attribute named after
 * the parameter and returning its string form, or null when it is absent. The yyyy pattern appears
 * only in the display name.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

import org.springframework.stereotype.Component;

/**
 * 年份绑定策略
 */
@Component("StringYearParamFieldBindingStrategy")
public class StringYearParamFieldBindingStrategy implements ParameterValueBindingStrategy {
    /**
     * 年份字段的数据绑定类型
     */
    private static final String PARAM_BIND_TYPE = "Input_String_Year";

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "外部传入的日期（yyyy）字符串";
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
        // Nothing checks for four digits: an Integer 2024 becomes "2024", and "24" also passes
        // unchanged.
        return value.toString();
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        return new Class<?>[] {CharSequence.class};
    }
}
