/*
 * Builds a contains-style like condition with key like and binds the search text, as the Spring
 * bean likeParameterOperatorBindingStrategy. CONCAT adds wildcards on both sides inside the query,
 * so the bound value is plain text and a row matches when its column contains that text anywhere.
 * Through excludeJavaClasses it declares Number, Date and Temporal as value types outside this
 * operator.
 */
package com.torvevio.nebula.europa.database.local.service.opbind;

import com.torvevio.nebula.europa.database.sdk.strategy.ParameterOperatorBindingStrategy;

import java.time.temporal.Temporal;
import java.util.Date;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * like 绑定
 * 
 */
@Component("likeParameterOperatorBindingStrategy")
public class LikeParameterOperatorBindingStrategy implements ParameterOperatorBindingStrategy {

	@Override
	public String getBindType() {
		return "like";
	}

	@Override
	public String getBindTypeCnName() {
		return "全模糊 ( like [性能较低]) ";
	}

	/**
	 * Example: alias u, field name and parameter s give u.name like CONCAT('%',:s,'%'); binding
	 * ack matches Jackson.
	 */
	public String expression(String targetAlias, String targetTableName, String targetField, String parameterName) {
		if (StringUtils.isNotBlank(targetAlias)) {
			return StringUtils.join(
					new String[] { targetAlias, ".", targetField, " like CONCAT('%',:", parameterName, ",'%')" });
		} else if (StringUtils.isNotBlank(targetTableName)) {
			return StringUtils.join(
					new String[] { targetTableName, ".", targetField, " like CONCAT('%',:", parameterName, ",'%')" });
		}
		return StringUtils.join(new String[] { targetField, " like CONCAT('%',:", parameterName, ",'%')" });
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
        // For example, fieldFunc LOWER(_FR) yields LOWER(u.name) like CONCAT('%',:s,'%'); only the
        // column is lowered, so the bound text keeps its case as given.
        targetTableField = fieldFunc.replace("_FR", targetTableField);
        return StringUtils.join(new String[] { targetTableField, " like CONCAT('%',:", parameterName, ",'%')" });
    }

	public void expressionBind(Query query, String parameterName, Object value) {
		query.setParameter(parameterName, value);
	}

	/**
	 * Returns a fresh three-element array on each call, so callers never share or change one copy.
	 */
	@Override
	public Class<?>[] excludeJavaClasses() {
		return new Class<?>[] { Number.class, Date.class, Temporal.class };
	}

}
