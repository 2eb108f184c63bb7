/*
 * Binds a multi-select string parameter. The value passed in under the parameter's name is turned
 * into text and split into a mutable list of strings, or the result is null when no value was
 * passed.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;
import com.google.common.collect.Lists;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 多选字符串类型参数对应的绑定
 * <p>
 * 外部传入的值按英文逗号、空格或中文逗号拆分为字符串列表
 */
@Component("SelectStringArrayParamFieldBindingStrategy")
public class SelectStringArrayParamFieldBindingStrategy implements ParameterValueBindingStrategy {
	private static final String PARAM_BIND_TYPE = "Select_StringArray";

	private static final Logger LOGGER = LoggerFactory.getLogger(SelectStringArrayParamFieldBindingStrategy.class);

	@Override
	public String getBindType() {
		return PARAM_BIND_TYPE;
	}

	@Override
	public String getBindTypeCnName() {
		return "多选字符串";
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
		Object value = invokeParamContent.getAttribute(paramName);
		if (value == null)
			return null;

		String valueStr = String.valueOf(value);

		// Each comma, space or fullwidth comma is a separator on its own, so "a，b c" gives [a, b,
		// c], while "a, b" gives [a, , b] with an empty entry between the two separators. split
		// drops trailing empty entries, and an empty string yields the one-element list [""].
		return Lists.newArrayList(valueStr.split("[, ，]"));
	}

	@Override
	public Class<?>[] matchedJavaClasses() {
		return new Class<?>[] { CharSequence.class };
	}
}
