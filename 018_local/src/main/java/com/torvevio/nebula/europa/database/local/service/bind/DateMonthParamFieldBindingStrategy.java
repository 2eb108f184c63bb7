/*
 * Normalises a caller-supplied month value to a "yyyy-MM" string for the Input_DateMonth bind
 * type. bindingFieldValue reads the value by parameter name from the external request and turns it
 * into a Date, either as given or parsed with the same pattern. It then formats that Date back to
 * text, so a non-null result is always a String.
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
 * 将外部传入的参数值绑定到字段中<br/>
 * 绑定类型为<code>Input_DateMonth</code><br/>
 */
@Component("DateMonthParamFieldBindingStrategy")
public class DateMonthParamFieldBindingStrategy implements ParameterValueBindingStrategy {

    private static final String PARAM_BIND_TYPE = "Input_DateMonth";
    private static final String FIELD_FUNC_TYPE = "date_month_field_convert";

    private static final Logger LOGGER = LoggerFactory.getLogger(DateMonthParamFieldBindingStrategy.class);

    @Override
    public String getBindType() {
        return PARAM_BIND_TYPE;
    }

    @Override
    public String getBindTypeCnName() {
        return "外部传入的日期和时间（yyyy-MM）";
    }

    @Override
    public Boolean getOutside() {
        return true;
    }

    public String getFieldFuncType() {
        return FIELD_FUNC_TYPE;
    }

    public Object bindingFieldValue(ExecuteParameter executeParameter, DatabaseExecuteExternalRequest invokeParamContent) {
        DatabaseExecuteParameter databaseExecuteParameter = (DatabaseExecuteParameter) executeParameter;
        String paramName = databaseExecuteParameter.getParamName();
        Object value = invokeParamContent.getAttribute(paramName);
        if (value == null) {
            return null;
        }
        Date currentDate;
        if (value instanceof Date) {
            currentDate = (Date) value;
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
            try {
                // SimpleDateFormat is lenient by default, and parse need not consume the whole
                // text. So "2024-13" rolls over to January 2025, and "2024-05-17" parses as May
                // 2024. Only text whose start can't be read throws ParseException, which is logged
                // and rethrown as IllegalArgumentException.
                currentDate = simpleDateFormat.parse(value.toString());
            } catch (ParseException e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        // Formatting drops everything below the month, so a Date on 17 May 2024 at 10:30 yields
        // "2024-05", computed in the default time zone.
        return simpleDateFormat.format(currentDate);
    }

    @Override
    public Class<?>[] matchedJavaClasses() {
        return new Class[]{Date.class, Temporal.class};
    }
}
