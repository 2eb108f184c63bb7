/*
 * Turns a caller-supplied date-time into a date-typed value for the Input_DateTime bind type.
 * bindingFieldValue reads the value by parameter name from the external request and returns null,
 * Date and Temporal values unchanged. Anything else is parsed from its string form with the
 * pattern "yyyy-MM-dd HH:mm:ss" into a java.util.Date.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.temporal.Temporal;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 将外部传入的参数值绑定到参数中<br/>
 * 绑定类型为<code>Input_DateTime</code><br/>
 */
@Component("DateTimeParamFieldBindingStrategy")
public class DateTimeParamFieldBindingStrategy implements ParameterValueBindingStrategy {

    private static final String PARAM_BIND_TYPE = "Input_DateTime";

    private static final Logger LOGGER = LoggerFactory.getLogger(DateTimeParamFieldBindingStrategy.class);

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "外部传入的日期和时间（yyyy-MM-dd HH:mm:ss）";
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
        // Date and Temporal objects skip parsing, so a LocalDateTime comes back as a LocalDateTime
        // rather than being converted to Date.
        if (value instanceof Date || value instanceof Temporal) {
            return value;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = null;
        try {
            // The text must carry both date and time. "2024-05-17" alone fails the parse, is
            // logged and ends as IllegalArgumentException. "2024-05-17 10:30:00" becomes a Date in
            // the default time zone.
            currentDate = simpleDateFormat.parse(value.toString());
        } catch (ParseException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return currentDate;
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        return new Class[]{Date.class, Temporal.class};
    }
}
