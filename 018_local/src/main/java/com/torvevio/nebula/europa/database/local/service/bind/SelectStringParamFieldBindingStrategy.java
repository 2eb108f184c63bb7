/*
 * Binds the caller's chosen option as a String for the Select_String bind type. bindingFieldValue
 * reads the value by parameter name from the external request. It returns null when the lookup
 * yields null and otherwise returns the value's string form.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

import org.springframework.stereotype.Component;

/**
 * 将外部传入的参数值绑定到参数中<br/>
 * 绑定类型为<code>Select_String</code><br/>
 */
@Component("SelectStringParamFieldBindingStrategy")
public class SelectStringParamFieldBindingStrategy implements ParameterValueBindingStrategy {

    private static final String PARAM_BIND_TYPE = "Select_String";

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "下拉框";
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
        if (value instanceof CharSequence) {
            // For CharSequence input such as a StringBuilder, the text is copied into a new
            // String, so later changes to the caller's builder don't reach the bound value.
            return new String(value.toString());
        }
        // Other types bind as their toString text; for example, Integer 7 becomes "7".
        return value.toString();
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        return new Class[]{CharSequence.class};
    }
}
