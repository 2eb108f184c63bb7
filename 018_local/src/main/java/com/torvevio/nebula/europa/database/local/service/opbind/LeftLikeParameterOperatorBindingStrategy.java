/*
 * Builds a left-wildcard like condition with key leftlike and binds the search text, as the Spring
 * bean leftLikeParameterOperatorBindingStrategy. The leading % is added inside the query through
 * CONCAT, so the bound value is plain text and a row matches when its column ends with it. Through
 * excludeJavaClasses it also declares Number, Date and Temporal as excluded value types.
 */
package com.torvevio.nebula.europa.database.local.service.opbind;

import com.torvevio.nebula.europa.database.sdk.strategy.ParameterOperatorBindingStrategy;

import java.time.temporal.Temporal;
import java.util.Date;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 左模糊
 * 
 */
@Component("leftLikeParameterOperatorBindingStrategy")
public class LeftLikeParameterOperatorBindingStrategy implements ParameterOperatorBindingStrategy {

	@Override
	public String getBindType() {
		return "leftlike";
	}

	@Override
	public String getBindTypeCnName() {
		return "左侧模糊 ( left like [性能较低]) ";
	}

	/**
	 * Example: alias u, field name and parameter s give u.name like CONCAT('%',:s); binding son
	 * matches Jackson but not Sonia.
	 */
	public String expression(String targetAlias, String targetTableName, String targetField, String parameterName) {
		if (StringUtils.isNotBlank(targetAlias)) {
			return StringUtils.join(
					new String[] { targetAlias, ".", targetField, " like CONCAT('%',:", parameterName, ")" });
		} else if (StringUtils.isNotBlank(targetTableName)) {
			return StringUtils.join(
					new String[] { targetTableName, ".", targetField, " like CONCAT('%',:", parameterName, ")" });
		}
		return StringUtils.join(new String[] { targetField, " like CONCAT('%',:", parameterName, ")" });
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
        // Each _FR in fieldFunc becomes the qualified column, e.g. LOWER(_FR) gives LOWER(u.name)
        // like CONCAT('%',:s).
        targetTableField = fieldFunc.replace("_FR", targetTableField);
        return StringUtils.join(new String[] { targetTableField, " like CONCAT('%',:", parameterName, ")" });
    }

	public void expressionBind(Query query, String parameterName, Object value) {
		query.setParameter(parameterName, value);
	}

	/**
	 * A new array is built on each call, so a caller that changes it cannot affect later calls.
	 */
	@Override
	public Class<?>[] excludeJavaClasses() {
		return new Class<?>[] { Number.class, Date.class, Temporal.class };
	}

}
