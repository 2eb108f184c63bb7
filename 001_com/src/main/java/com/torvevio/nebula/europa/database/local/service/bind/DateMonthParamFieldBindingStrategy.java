/*
 * Binds a year-month parameter. It reads the value passed in under the parameter's name and
 * returns null when that value is absent. Date and Temporal values are returned unchanged, and
 * anything else is parsed from its string form with the yyyy-MM pattern. A parse failure is logged
 * and rethrown as an unchecked IllegalArgumentException.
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
 * 年月（yyyy-MM）类型参数对应的绑定
 * <p>
 * 已是{@link Date}或{@link Temporal}的值原样返回，其余值按yyyy-MM格式解析为{@link Date}
 */
@Component("DateMonthParamFieldBindingStrategy")
public class DateMonthParamFieldBindingStrategy implements ParameterValueBindingStrategy {
	private static final String PARAM_BIND_TYPE = "Input_DateMonth";

	private static final Logger LOGGER = LoggerFactory.getLogger(DateMonthParamFieldBindingStrategy.class);

	@Override
	public String getBindType() {
		return PARAM_BIND_TYPE;
	}

	@Override
	public String getBindTypeCnName() {
		return "外部传入的年月（yyyy-MM）";
	}

	@Override
	public Boolean getOutside() {
		return true;
	}

	@Override
	public Object bindingFieldValue(ExecuteParameter executeParameter,
			DatabaseExecuteExternalRequest invokeParamContent) {
		DatabaseExecuteParameter databaseExecuteParameter = (DatabaseExecuteParameter) executeParameter;

		String paramName = databaseExecuteParameter.getParamName();
		// The parameter name is the lookup key into the external request, so a missing attribute
		// and an explicit null both give a null result.
		Object value = invokeParamContent.getAttribute(paramName);
		if (value == null)
			return null;

		if (value instanceof Date || value instanceof Temporal) {
			return value;
		} else {
			// A new formatter is built on each call because SimpleDateFormat keeps mutable state
			// and cannot be shared across threads. Parsing only needs a matching prefix, so
			// "2024-05" gives 1 May 2024 at midnight local time, and "2024-05-17" gives that same
			// date.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
			Date currentDate = null;
			try {
				currentDate = simpleDateFormat.parse(value.toString());
			}catch (ParseException e){
				LOGGER.error(e.getMessage(), e);
				throw new IllegalArgumentException(e.getMessage(), e);
			}
			return currentDate;
		}

	}

	@Override
	public Class<?>[] matchedJavaClasses() {
		return new Class<?>[] { Date.class, Temporal.class };
	}
}
