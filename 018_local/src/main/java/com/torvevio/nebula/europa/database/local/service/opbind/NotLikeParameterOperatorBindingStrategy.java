/*
 * Builds a does-not-contain like condition with key notlike and binds the search text, as the
 * Spring bean notLikeParameterOperatorBindingStrategy. Inside the query, CONCAT wraps the bound
 * text in % on both sides, so a row passes only when its column does not contain that text.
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
 * not like 绑定
 *   
 */
@Component("notLikeParameterOperatorBindingStrategy")
public class NotLikeParameterOperatorBindingStrategy implements ParameterOperatorBindingStrategy {

	@Override
	public String getBindType() {
		return "notlike";
	}

	@Override
	public String getBindTypeCnName() {
		return "反向全模糊 ( not like [性能较低])";
	}

	/**
	 * Example: alias d, field title and parameter t give d.title not like CONCAT('%',:t,'%');
	 * binding draft leaves out a row titled My draft v2.
	 */
	public String expression(String targetAlias, String targetTableName, String targetField, String parameterName) {
		if (StringUtils.isNotBlank(targetAlias)) {
			return StringUtils.join(
					new String[] { targetAlias, ".", targetField, " not like CONCAT('%',:", parameterName, ",'%')" });
		} else if (StringUtils.isNotBlank(targetTableName)) {
			return StringUtils.join(
					new String[] { targetTableName, ".", targetField, " not like CONCAT('%',:", parameterName, ",'%')" });
		}
		return StringUtils.join(new String[] { targetField, " not like CONCAT('%',:", parameterName, ",'%')" });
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
        // A fieldFunc such as UPPER(_FR) gives UPPER(d.title) not like CONCAT('%',:t,'%'), with
        // every _FR replaced.
        targetTableField = fieldFunc.replace("_FR", targetTableField);
        return StringUtils.join(new String[] { targetTableField, " not like CONCAT('%',:", parameterName, ",'%')" });
    }

	public void expressionBind(Query query, String parameterName, Object value) {
		query.setParameter(parameterName, value);
	}

	/**
	 * A new array is created on each call, so no caller shares or alters another caller's copy.
	 */
	@Override
	public Class<?>[] excludeJavaClasses() {
		return new Class<?>[] { Number.class, Date.class, Temporal.class };
	}

}
