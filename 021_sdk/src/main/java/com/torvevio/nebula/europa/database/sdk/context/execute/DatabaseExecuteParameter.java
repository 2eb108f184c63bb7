/*
 * Mutable bean for one query condition of a database data view run. It records where the value
 * comes from and how it is bound, which table and field it applies to, which operator to use and
 * the expression built from it, and the bound value. Only getNullable adds logic; every other
 * member stores or returns a field unchanged. Equality and hashing stay those of Object, so two
 * instances with identical fields still count as different map keys.
 */
package com.torvevio.nebula.europa.database.sdk.context.execute;

import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

/**
 * 数据库数据视图执行时的一个查询参数：来自视图元数据上的固定条件（resource为“matedata”），或来自请求中出现的动态条件（resource为“dynamic”）。
 * <p>
 * 执行过程中以对象本身作为映射的键，并且在作为键时仍会被修改，所以不重写equals和hashCode
 */
public class DatabaseExecuteParameter implements ExecuteParameter {

	/**
	 * 参数名
	 */
	private String paramName;

	/**
	 * 参数值的类型
	 */
	private String valueType;

	/**
	 * 参数值绑定策略类型（ParameterValueBindingStrategy.getBindType）
	 */
	private String valueBindType;

	/**
	 * 条件对应字段所属数据表的别名
	 */
	private String targetAlias;

	/**
	 * 条件对应字段所属的数据表名
	 */
	private String targetTableName;

	/**
	 * 条件对应的字段
	 */
	private String targetFieldName;

	/**
	 * 条件操作符类型（ParameterOperatorBindingStrategy.getBindType）
	 */
	private String targetOpType;

	/**
	 * 由操作符策略构建的条件表达式
	 */
	private String targetOpExpression;

	/**
	 * 参数来源：matedata或dynamic
	 */
	private String resource;

	/**
	 * 绑定后的参数值
	 */
	private Object value;

	/**
	 * 参数值是否可以为空
	 */
	private Boolean nullable = false;

	/**
	 * 条件字段的转换函数
	 */
	private String fieldFunc;

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getValueBindType() {
		return valueBindType;
	}

	public void setValueBindType(String valueBindType) {
		this.valueBindType = valueBindType;
	}

	public String getTargetAlias() {
		return targetAlias;
	}

	public void setTargetAlias(String targetAlias) {
		this.targetAlias = targetAlias;
	}

	public String getTargetTableName() {
		return targetTableName;
	}

	public void setTargetTableName(String targetTableName) {
		this.targetTableName = targetTableName;
	}

	public String getTargetFieldName() {
		return targetFieldName;
	}

	public void setTargetFieldName(String targetFieldName) {
		this.targetFieldName = targetFieldName;
	}

	public String getTargetOpType() {
		return targetOpType;
	}

	/**
	 * The operator type and targetOpExpression are stored independently. Changing one does not
	 * rebuild or clear the other.
	 */
	public void setTargetOpType(String targetOpType) {
		this.targetOpType = targetOpType;
	}

	public String getTargetOpExpression() {
		return targetOpExpression;
	}

	public void setTargetOpExpression(String targetOpExpression) {
		this.targetOpExpression = targetOpExpression;
	}

	public String getResource() {
		return resource;
	}

	/**
	 * The setter does not check the value against matedata or dynamic.
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Holds whatever the binding produced, and null is accepted. Whether null is acceptable for
	 * the query is recorded separately in nullable.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 未设定时为false
	 */
	public Boolean getNullable() {
		// Handles null without failing: a field set to null through setNullable(null) reads as
		// false instead of throwing on unboxing. Only an explicit TRUE gives true.
		return nullable != null && nullable;
	}

	/**
	 * Null is stored as given; getNullable hides it.
	 */
	public void setNullable(Boolean nullable) {
		this.nullable = nullable;
	}

	public String getFieldFunc() {
		return fieldFunc;
	}

	/**
	 * Stored as text only; nothing in this class checks or applies it.
	 */
	public void setFieldFunc(String fieldFunc) {
		this.fieldFunc = fieldFunc;
	}
}
