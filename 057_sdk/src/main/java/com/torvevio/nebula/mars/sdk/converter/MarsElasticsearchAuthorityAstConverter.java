package com.torvevio.nebula.mars.sdk.converter;

import org.elasticsearch.index.query.QueryBuilder;

/**
 * This mirrors MarsAuthorityAstConverter with the same key, support and converter steps. The
 * difference is that op builds an Elasticsearch QueryBuilder on a field name instead of a SQL
 * expression.
 */
public interface MarsElasticsearchAuthorityAstConverter {
	/**
	 * Elasticsearch转换器的唯一标识
	 * 
	 * @return
	 */
	public String converterKey();

	/**
	 * 是否支持指定的数据类型的转换
	 * 
	 * @param sourceClass
	 * @param isArrayValue
	 * @return
	 */
	public boolean support(Class<?> sourceClass, boolean isArrayValue);

	/**
	 * 根据给定的数据类型的匹配，将指定源数据sourceValue转换为目标运算符可以接受的数据类型以及对应的数据内容
	 * 
	 * @param sourceClass
	 * @param isArrayValue
	 * @param sourceValue
	 * @return
	 */
	public Object converter(Class<?> sourceClass, boolean isArrayValue, Object sourceValue);

	/**
	 * 将左值、运算符以及右值之间建立关系
	 * 
	 * @param fieldName 左值字段的名称
	 * @param value     右值的内容
	 * @return
	 */
	public QueryBuilder op(String fieldName, Object value);
}
