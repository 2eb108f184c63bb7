/*
 * Splits a caller-supplied comma-separated value into a list of strings for the Input_StringArray
 * bind type. bindingFieldValue reads the value by parameter name from the external request, takes
 * its string form and splits it on commas into a new ArrayList.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;
import com.google.common.collect.Lists;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 将外部传入的参数值绑定到参数中<br/>
 * 绑定类型为<code>Input_StringArray</code><br/>
 */
@Component("StringArrayParamFieldBindingStrategy")
public class StringArrayParamFieldBindingStrategy implements ParameterValueBindingStrategy {

    private static final String PARAM_BIND_TYPE = "Input_StringArray";

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "外部传入的字符串集合（“,”分割）";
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
        // StringUtils.split merges adjacent separators, keeps no empty tokens and does not trim.
        // So "a,,b" gives [a, b], " a, b" gives [" a", " b"], and an empty string gives an empty
        // list.
        return Lists.newArrayList(StringUtils.split(value.toString(), ","));
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        return new Class[]{CharSequence.class};
    }
}
