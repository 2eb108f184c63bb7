package com.torvevio.nebula.mars.sdk.converter;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.springframework.stereotype.Component;

/**
 * The Elasticsearch twin of ChartArrayMarsAuthorityAstConverter (same converter key): an array of
 * text values becomes a terms query on the matched field.
 */
@Component
public class ChartArrayMarsElasticsearchAuthorityAstConverter implements MarsElasticsearchAuthorityAstConverter {

	@Override
	public String converterKey() {
		return ChartArrayMarsAuthorityAstConverter.CONVERTER_KEY;
	}

	@Override
	public boolean support(Class<?> sourceClass, boolean isArrayValue) {
		// Only arrays of CharSequence values are accepted, as in the SQL converter.
		return isArrayValue && sourceClass != null && CharSequence.class.isAssignableFrom(sourceClass);
	}

	@Override
	public Object converter(Class<?> sourceClass, boolean isArrayValue, Object sourceValue) {
		if (sourceValue instanceof JSONArray) {
			return ((JSONArray) sourceValue).toArray(new String[0]);
		}
		return Arrays.stream((Object[]) sourceValue).map(Object::toString).toArray(String[]::new);
	}

	@Override
	public QueryBuilder op(String fieldName, Object value) {
		return QueryBuilders.termsQuery(fieldName, (String[]) value);
	}
}
