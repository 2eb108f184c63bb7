/*
 * Builds "starts with" predicates of the form field like CONCAT(:param,'%'), where the '%'
 * wildcard is added inside the query rather than to the bound value. The field is qualified by the
 * alias if one is given, otherwise by the table name, otherwise left bare. A variant wraps the
 * qualified field in a caller-supplied function before the comparison. Binding passes the value
 * through unchanged.
 */
package com.torvevio.nebula.europa.database.local.service.opbind;

import com.torvevio.nebula.europa.database.sdk.strategy.ParameterOperatorBindingStrategy;

import java.time.temporal.Temporal;
import java.util.Date;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component("rightLikeParameterOperatorBindingStrategy")
public class RightLikeParameterOperatorBindingStrategy implements ParameterOperatorBindingStrategy {

	@Override
    public String getBindType() {
        return "rightlike";
    }
    
	@Override
	public String getBindTypeCnName() {
		return "右侧模糊 ( right like [性能较低]) ";
	}

    /**
     * Alias wins over table name when both are set. Example: alias "u", field "name", parameter
     * "p1" gives "u.name like CONCAT(:p1,'%')".
     */
    public String expression(String targetAlias, String targetTableName, String targetField, String parameterName) {
        if (StringUtils.isNotBlank(targetAlias)) {
            return StringUtils.join(new String[] {targetAlias, ".", targetField, " like CONCAT(:", parameterName, ",'%')"});
        }
        if (StringUtils.isNotBlank(targetTableName)) {
            return StringUtils.join(new String[] {targetTableName, ".", targetField, " like CONCAT(:", parameterName, ",'%')"});
        }
        return StringUtils.join(new String[] {targetField, " like CONCAT(:", parameterName, ",'%')"});
    }

	public String expressionWithFieldFunc(String targetAlias, String targetTableName, String targetField,
			String parameterName, String fieldFunc) {
    	// With no function the output is identical to expression(), so both paths give the same
    	// predicate for a plain field.
    	if(StringUtils.isBlank(fieldFunc)) {
    		return expression(targetAlias, targetTableName, targetField, parameterName);
    	}
    	String targetTableField = targetField;
		if (!StringUtils.isBlank(targetAlias)) {
			targetTableField = StringUtils.join(new String[] { targetAlias, ".", targetField });
		} else if (!StringUtils.isBlank(targetTableName)) {
			targetTableField = StringUtils.join(new String[] { targetTableName, ".", targetField });
		}
		// "_FR" in the field function is the placeholder for the qualified field
		targetTableField = fieldFunc.replace("_FR", targetTableField);
        return StringUtils.join(new String[] {targetTableField, " like CONCAT(:", parameterName, ",'%')"});
	}

    /**
     * The caller passes the raw prefix, because the trailing '%' already comes from CONCAT in the
     * generated expression.
     */
    public void expressionBind(Query query, String parameterName, Object value) {
        query.setParameter(parameterName, value);
    }

	@Override
	public Class<?>[] excludeJavaClasses() {
		// Numeric, Date and java.time values are the classes this operator reports as excluded.
		return new Class<?>[] {Number.class, Date.class, Temporal.class};
	}
}
