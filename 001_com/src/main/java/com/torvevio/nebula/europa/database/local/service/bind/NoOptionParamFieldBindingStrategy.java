/*
 * Binds a parameter by returning the value the parameter already carries, without reading the
 * external request. Whatever was configured on the parameter passes through unchanged, including
 * null.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 不处理参数对应的绑定
 * <p>
 * 直接返回参数自身携带的值，不读取外部传入的内容
 */
@Component("NoOptionParamFieldBindingStrategy")
public class NoOptionParamFieldBindingStrategy implements ParameterValueBindingStrategy {
	private static final String PARAM_BIND_TYPE = "no_option";

	private static final Logger LOGGER = LoggerFactory.getLogger(NoOptionParamFieldBindingStrategy.class);

	@Override
	public String getBindType() {
		return PARAM_BIND_TYPE;
	}

	@Override
	public String getBindTypeCnName() {
		return "不处理参数";
	}

	@Override
	public Boolean getOutside() {
		return true;
	}

	@Override
	public Object bindingFieldValue(ExecuteParameter executeParameter,
			DatabaseExecuteExternalRequest invokeParamContent) {
		// The parameter must be a DatabaseExecuteParameter, because only that cast exposes
		// getValue.
		DatabaseExecuteParameter databaseExecuteParameter = (DatabaseExecuteParameter) executeParameter;
		return databaseExecuteParameter.getValue();
	}

	@Override
	public Class<?>[] matchedJavaClasses() {
		// Lists this strategy class itself rather than a value type such as String or Date.
		return new Class<?>[] { NoOptionParamFieldBindingStrategy.class };
	}

}
