/*
 * Converts the caller-supplied value named by the parameter into a BigDecimal for the
 * Input_BigDecimal bind type. bindingFieldValue looks the value up by the parameter's name in the
 * external request. It returns null and BigDecimal values unchanged and rebuilds anything else
 * from its string form.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

import java.math.BigDecimal;

import org.springframework.stereotype.Component;

/**
 * 将外部传入的参数值绑定到参数中<br/>
 * 绑定类型为<code>Input_BigDecimal</code><br/>
 */
@Component("bigDecimalParamFieldBindingStrategy")
public class BigDecimalParamFieldBindingStrategy implements ParameterValueBindingStrategy {

    private static final String PARAM_BIND_TYPE = "Input_BigDecimal";

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "外部传入的小数";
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
        if (value instanceof BigDecimal) {
            return value;
        }
        // Any other type goes through toString, so Integer 5 becomes 5 with scale 0 and a Double
        // 0.1 becomes 0.1. Text such as "abc" makes the BigDecimal constructor throw
        // NumberFormatException.
        return new BigDecimal(value.toString());
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        return new Class[]{BigDecimal.class};
    }
}
