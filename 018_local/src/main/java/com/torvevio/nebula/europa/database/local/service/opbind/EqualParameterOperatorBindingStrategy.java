/*
 * Builds the equality condition for a query and binds its value, registered as the Spring bean
 * equalParameterOperatorBindingStrategy. A caller gets the text from expression or
 * expressionWithFieldFunc, puts it into the query string, creates the Query, and only then calls
 * expressionBind with the same parameter name, because JPA rejects a parameter name that the query
 * does not contain.
 */
package com.torvevio.nebula.europa.database.local.service.opbind;

import com.torvevio.nebula.europa.database.sdk.strategy.ParameterOperatorBindingStrategy;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 等于绑定
 * 
 */
@Component("equalParameterOperatorBindingStrategy")
public class EqualParameterOperatorBindingStrategy implements ParameterOperatorBindingStrategy {

	@Override
	public String getBindType() {
		return "=";
	}

	@Override
	public String getBindTypeCnName() {
		return "等于 ( = / == )";
	}

	/**
	 * Qualifier precedence is alias, then table name, then the bare field, where blank means null,
	 * empty or whitespace only; e.g. alias u, table user, field age and parameter p give u.age =
	 * :p.
	 */
	public String expression(String targetAlias, String targetTableName, String targetField, String parameterName) {
		if (!StringUtils.isBlank(targetAlias)) {
			return StringUtils.join(new String[] { targetAlias, ".", targetField, " = ", ":", parameterName });
		} else if (!StringUtils.isBlank(targetTableName)) {
			return StringUtils.join(new String[] { targetTableName, ".", targetField, " = ", ":", parameterName });
		}
		return StringUtils.join(new String[] { targetField, " = ", ":", parameterName });
	}
	
	public String expressionWithFieldFunc(String targetAlias, String targetTableName, String targetField,
			String parameterName, String fieldFunc) {
	    if(StringUtils.isBlank(fieldFunc)) {
	        return this.expression(targetAlias, targetTableName, targetField, parameterName);
	    }
	    String targetTableField = targetField;
        if (!StringUtils.isBlank(targetAlias)) {
            targetTableField = StringUtils.join(new String[] { targetAlias, ".", targetField });
        } else if (!StringUtils.isBlank(targetTableName)) {
            targetTableField = StringUtils.join(new String[] { targetTableName, ".", targetField });
        }
        // Every _FR in fieldFunc is replaced by the qualified column, e.g. LOWER(_FR) with u.name
        // gives LOWER(u.name) = :p.
        targetTableField = fieldFunc.replace("_FR", targetTableField);
        return StringUtils.join(new String[] { targetTableField, " = ", ":", parameterName });
	}

	/**
	 * Under SQL null rules, binding null here gives a comparison that matches no rows.
	 */
	public void expressionBind(Query query, String parameterName, Object value) {
		query.setParameter(parameterName, value);
	}

}
