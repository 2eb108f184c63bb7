/*
 * Converts a caller-supplied value named by the parameter into an Integer for the Input_Integer
 * bind type. bindingFieldValue reads it from the external request, returns null and Integer values
 * unchanged, and parses anything else from its string form.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

import org.springframework.stereotype.Component;

/**
 * 将外部传入的参数值绑定到参数中<br/>
 * 绑定类型为<code>Input_Integer</code><br/>
 */
@Component("IntegerParamFieldBindingStrategy")
public class IntegerParamFieldBindingStrategy implements ParameterValueBindingStrategy {

    private static final String PARAM_BIND_TYPE = "Input_Integer";

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "外部传入的整数";
    }

    @Override
    public Boolean getOutside() {
        return true;
    }

    public Object bindingFieldValue(ExecuteParameter executeParameter, DatabaseExecuteExternalRequest invokeParamContent) {
        DatabaseExecuteParameter databaseExecuteParameter = (DatabaseExecuteParameter) executeParameter;
        String paramName = databaseExecuteParameter.getParamName();
        Object value = invokeParamContent.getAttribute(paramName);
        if (value == null) {
            return null;
        }
        if (value instanceof Integer) {
            return value;
        }
        // Non-Integer values go through toString, so Long 42L becomes 42. Text such as "3.5", or
        // "3000000000", which is beyond the int range, makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(value.toString());
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        // Long is listed beside Integer; a Long value reaching bindingFieldValue is narrowed
        // through the parse above.
        return new Class[]{Integer.class, Long.class};
    }
}
