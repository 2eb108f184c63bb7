/*
 * Default binding strategy: it returns null for the bind type, its display name and the
 * expression, and binds a value to a JPA query under the parameter's name.
 */
package com.torvevio.nebula.europa.database.local.service.opbind;

import com.torvevio.nebula.europa.database.sdk.service.ParameterOperatorBindingStrategy;

import javax.persistence.Query;

public class ParameterOperatorBindingStrategyAdapter implements ParameterOperatorBindingStrategy {

	@Override
	public String getBindType() {
		return null;
	}

	@Override
	public String getBindTypeCnName() {
		return null;
	}

	@Override
	public String expression(String targetAlias, String targetTableName, String targetField, String parameterName) {
		return null;
	}

	@Override
	public void expressionBind(Query query, String parameterName, Object value) {
		// The value is passed unchanged under the given name, so the name must match a named
		// parameter declared in the query.
		query.setParameter(parameterName, value);
	}

}
