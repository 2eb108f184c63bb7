package com.torvevio.nebula.europa.database.sdk.strategy;

import javax.persistence.Query;

/**
 * 参数操作符绑定接口定义
 * 
 *
 */
public interface ParameterOperatorBindingStrategy {

	/**
	 * 当前拦截器所拦截的操作符
	 * 
	 * @return
	 */
	String getBindType();

	/**
	 * 操作符的中文注释
	 * 
	 * @return
	 */
	String getBindTypeCnName();

	/**
	 * 请尽可能按照Jpql的标准来返回对应的操作符信息<br/>
	 * 例如，以=这个操作符为例，那么需要返回的就是table.field = :param
	 * 
	 * @param targetAlias
	 *            表的别名
	 * @param targetTableName
	 *            表的名称
	 * @param targetField
	 *            字段的名称
	 * @param parameterName
	 *            参数的实际名称
	 * @return
	 */
	String expression(String targetAlias, String targetTableName, String targetField, String parameterName);

	/**
	 * 请尽可能按照Jpql的标准来返回对应的操作符信息 例如，以=这个操作符为例，那么需要返回的就是table.field =
	 * :param
	 * 
	 * @param targetAlias
	 *            表的别名
	 * @param targetTableName
	 *            表的名称
	 * @param targetField
	 *            字段的名称
	 * @param parameterName
	 *            参数的实际名称
	 * @param fieldFunc
	 *            字段的转换方法
	 * @return
	 */
	default String expressionWithFieldFunc(String targetAlias, String targetTableName, String targetField, String parameterName, String fieldFunc) {
		// By default fieldFunc is ignored and plain expression is used. Strategies that apply a
		// field conversion must override this.
		return expression(targetAlias, targetTableName, targetField, parameterName);
	}

	/**
	 * 绑定当前拦截器指定的某个参数名称的值，请填充指定的值
	 * 
	 * @param query
	 *            查询语句对象
	 * @param parameterName
	 *            参数的实际名称
	 * @param parameterValue
	 *            参数的值
	 */
	void expressionBind(Query query, String parameterName, Object parameterValue);

	/**
	 * 排除的java对象类型
	 * 
	 * @return
	 */
	default Class<?>[] excludeJavaClasses() {
		// The default is null, not an empty array. Callers must treat null as excluding no types.
		return null;
	}
}
