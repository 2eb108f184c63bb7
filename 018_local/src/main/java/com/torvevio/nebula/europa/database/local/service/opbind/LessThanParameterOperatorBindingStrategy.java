/*
 * Builds a strict less-than condition with key < and binds its value, as the Spring bean
 * lessThanParameterOperatorBindingStrategy. A caller turns alias, table, field and parameter name
 * into text, builds the Query from it, then calls expressionBind; setting a name absent from the
 * query makes JPA throw IllegalArgumentException.
 */
package com.torvevio.nebula.europa.database.local.service.opbind;

import com.torvevio.nebula.europa.database.sdk.strategy.ParameterOperatorBindingStrategy;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 小于
 * 
 */
@Component("lessThanParameterOperatorBindingStrategy")
public class LessThanParameterOperatorBindingStrategy implements ParameterOperatorBindingStrategy {

	@Override
	public String getBindType() {
		return "<";
	}

	@Override
	public String getBindTypeCnName() {
		return "小于 (<)";
	}

	/**
	 * Example: alias p, field price and parameter cap give p.price < :cap; with both qualifiers
	 * blank the column is unqualified, as in price < :cap.
	 */
	public String expression(String targetAlias, String targetTableName, String targetField, String parameterName) {
		if (StringUtils.isNotBlank(targetAlias)) {
			return StringUtils.join(new String[] { targetAlias, ".", targetField, " < ", ":", parameterName });
		} else if (StringUtils.isNotBlank(targetTableName)) {
			return StringUtils.join(new String[] { targetTableName, ".", targetField, " < ", ":", parameterName });
		}
		return StringUtils.join(new String[] { targetField, " < ", ":", parameterName });
	}
	
    public String expressionWithFieldFunc(String targetAlias, String targetTableName, String targetField, String parameterName, String fieldFunc) {
	    if(StringUtils.isBlank(fieldFunc)) {
	        return this.expression(targetAlias, targetTableName, targetField, parameterName);
	    }
	    String targetTableField = targetField;
        if (!StringUtils.isBlank(targetAlias)) {
            targetTableField = StringUtils.join(new String[] { targetAlias, ".", targetField });
        } else if (!StringUtils.isBlank(targetTableName)) {
            targetTableField = StringUtils.join(new String[] { targetTableName, ".", targetField });
        }
        // Every _FR occurrence is substituted, so COALESCE(_FR, 0) on p.price gives
        // COALESCE(p.price, 0) < :cap.
        targetTableField = fieldFunc.replace("_FR", targetTableField);
        return StringUtils.join(new String[] { targetTableField, " < ", ":", parameterName });
    }

	public void expressionBind(Query query, String parameterName, Object value) {
		query.setParameter(parameterName, value);
	}

}
