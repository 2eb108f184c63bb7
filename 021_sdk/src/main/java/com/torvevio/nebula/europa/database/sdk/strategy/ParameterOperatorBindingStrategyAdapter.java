/*
 * Binds values directly by name through Query.setParameter, while returning null for the bind
 * type, its name and the expression.
 */
package com.torvevio.nebula.europa.database.sdk.strategy;

import javax.persistence.Query;

/**
 * 参数操作的绑定策略接口适配器
 * 
 *
 */
public class ParameterOperatorBindingStrategyAdapter implements ParameterOperatorBindingStrategy {

	@Override
	public void expressionBind(Query query, String parameterName, Object value) {
		query.setParameter(parameterName, value);
	}

	@Override
	public String getBindType() {
		return null;
	}

	@Override
	public String getBindTypeCnName() {
		return null;
	}

	/**
	 * expressionWithFieldFunc keeps its default, so it returns null here too.
	 */
	@Override
	public String expression(String targetAlias, String targetTableName, String targetField, String parameterName) {
		return null;
	}

}
