/*
 * Resolves plain "Input_String" parameters from the external request. It works like the date,
 * month and year strategies here, except that CharSequence values are copied into a new String.
 * Null is returned when the named attribute is missing.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

import org.springframework.stereotype.Component;

/**
 * 普通字符串字段绑定策略
 */
@Component("StringParamFieldBindingStrategy")
public class StringParamFieldBindingStrategy implements ParameterValueBindingStrategy {
	/**
	 * 字符串字段的数据绑定类型
	 */
	private static final String PARAM_BIND_TYPE = "Input_String";

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "外部传入的字符串";
    }

    @Override
    public Boolean getOutside() {
        return true;
    }

    public Object bindingFieldValue(ExecuteParameter executeParameter, DatabaseExecuteExternalRequest invokeParamContent) {
        // The cast assumes a DatabaseExecuteParameter; any other ExecuteParameter type raises
        // ClassCastException.
        DatabaseExecuteParameter databaseExecuteParameter = (DatabaseExecuteParameter)executeParameter;
        String paramName = databaseExecuteParameter.getParamName();
        Object value = invokeParamContent.getAttribute(paramName);
        if (value == null) {
            return null;
        }
        // For a StringBuilder holding "abc", toString snapshots its current content and new String
        // makes a distinct instance, so later edits to the builder do not change the bound value.
        if (value instanceof CharSequence) {
            return new String(value.toString());
        }
        // Other types are stringified as they are; for example, a Long 42 becomes "42".
        return value.toString();
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        return new Class<?>[] {CharSequence.class};
    }
}
