/*
 * Builds an in membership condition and binds the values behind it, as the Spring bean
 * inParameterOperatorBindingStrategy. The parentheses wrap one named parameter, so the whole list
 * is a single bound value, normally a collection that the JPA provider expands into its elements.
 * Build the text first, create the Query from it, then bind with the same parameter name.
 */
package com.torvevio.nebula.europa.database.local.service.opbind;

import com.torvevio.nebula.europa.database.sdk.strategy.ParameterOperatorBindingStrategy;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * in 绑定，但是注意，本绑定是集合性绑定
 * 
 */
@Component("inParameterOperatorBindingStrategy")
public class InParameterOperatorBindingStrategy implements ParameterOperatorBindingStrategy {

	@Override
	public String getBindType() {
		return "in";
	}

	@Override
	public String getBindTypeCnName() {
		return "包含 ( in )";
	}

	/**
	 * Example: alias u, field id and parameter ids give u.id in (:ids); with alias and table both
	 * blank the result is id in (:ids).
	 */
	public String expression(String targetAlias, String targetTableName, String targetField, String parameterName) {
		if (StringUtils.isNotBlank(targetAlias)) {
			return StringUtils.join(new String[] { targetAlias, ".", targetField, " in (", ":", parameterName, ")" });
		} else if (StringUtils.isNotBlank(targetTableName)) {
			return StringUtils.join(new String[] { targetTableName, ".", targetField, " in (", ":", parameterName, ")" });
		}
		return StringUtils.join(new String[] { targetField, " in (", ":", parameterName, ")" });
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
        // A fieldFunc such as UPPER(_FR) on u.code gives UPPER(u.code) in (:ids), with every _FR
        // replaced.
        targetTableField = fieldFunc.replace("_FR", targetTableField);
        return StringUtils.join(new String[] { targetTableField, " in (", ":", parameterName, ")" });
    }

	public void expressionBind(Query query, String parameterName, Object value) {
		//特别注意：如果value的数值应该是一个集合，比如java的List或者Set。
		//这里并不对该原数据做格式上的验证，所以在使用谨慎确保value的数据是不是符合in的要求
		query.setParameter(parameterName, value);
	}

}
