/*
 * Resolves a parameter bound as "Input_String_DateTime" by reading the external request attribute
 * named after the parameter and passing it on as text. The yyyy-MM-dd HH:mm:ss pattern appears
 * only in the display name; nothing parses or checks the value.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

import org.springframework.stereotype.Component;

/**
 * 日期时间字段绑定策略
 */
@Component("StringDateTimeParamFieldBindingStrategy")
public class StringDateTimeParamFieldBindingStrategy implements ParameterValueBindingStrategy {
    /**
     * 日期字段的数据绑定类型
     */
    private static final String PARAM_BIND_TYPE = "Input_String_DateTime";

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "外部传入的日期（yyyy-MM-dd HH:mm:ss）字符串";
    }

    @Override
    public Boolean getOutside() {
        return true;
    }

    public Object bindingFieldValue(
            ExecuteParameter executeParameter, 
            DatabaseExecuteExternalRequest invokeParamContent
    ) {
        // The cast assumes callers pass a DatabaseExecuteParameter; any other ExecuteParameter
        // type raises ClassCastException.
        DatabaseExecuteParameter databaseExecuteParameter = (DatabaseExecuteParameter)executeParameter;
        String paramName = databaseExecuteParameter.getParamName();
        Object value = invokeParamContent.getAttribute(paramName);
        // An absent attribute returns null rather than reaching toString, which would throw
        // NullPointerException.
        if (value == null) {
            return null;
        }
        // Any non-null type is accepted, so a java.util.Date would come out in its own toString
        // form, not the displayed pattern.
        return value.toString();
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        return new Class<?>[] {CharSequence.class};
    }
}
