/*
 * Builds a strict greater-than condition with key > and binds its value, as the Spring bean
 * greaterAndEqualThanParameterOperatorBindingStrategy; the operator it writes is > with no
 * equality. The fragment holds a named parameter, so expressionBind must be called afterwards,
 * with the same name, on a Query built from text containing it.
 */
package com.torvevio.nebula.europa.database.local.service.opbind;

import com.torvevio.nebula.europa.database.sdk.strategy.ParameterOperatorBindingStrategy;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 大于
 * 
 */
@Component("greaterAndEqualThanParameterOperatorBindingStrategy")
public class GreaterAndEqualThanParameterOperatorBindingStrategy
		implements ParameterOperatorBindingStrategy {

	@Override
	public String getBindType() {
		return ">";
	}

	@Override
	public String getBindTypeCnName() {
		return "大于 (>)";
	}

	/**
	 * Uses the first non-blank qualifier, alias before table; e.g. alias o, field total and
	 * parameter min give o.total > :min, and with alias and table both blank the result is just
	 * total > :min.
	 */
	public String expression(String targetAlias, String targetTableName, String targetField, String parameterName) {
		if (StringUtils.isNotBlank(targetAlias)) {
			return StringUtils.join(new String[] { targetAlias, ".", targetField, " > ", ":", parameterName });
		} else if (StringUtils.isNotBlank(targetTableName)) {
			return StringUtils.join(new String[] { targetTableName, ".", targetField, " > ", ":", parameterName });
		}
		return StringUtils.join(new String[] { targetField, " > ", ":", parameterName });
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
        // Each literal _FR is replaced and a fieldFunc without _FR is written as given, so
        // DATE(_FR) on o.created yields DATE(o.created) > :min.
        targetTableField = fieldFunc.replace("_FR", targetTableField);
        return StringUtils.join(new String[] { targetTableField, " > ", ":", parameterName });
    }

	/**
	 * Passes the value straight to the named parameter with no type check or conversion.
	 */
	public void expressionBind(Query query, String parameterName, Object value) {
		query.setParameter(parameterName, value);
	}

}
