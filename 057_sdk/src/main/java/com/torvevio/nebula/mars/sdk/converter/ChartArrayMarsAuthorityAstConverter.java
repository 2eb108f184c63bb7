/*
 * Turns an array of string-like values into a Druid IN condition. support accepts only array
 * values whose element class is a CharSequence. converter wraps each value as a SQLCharExpr
 * literal, and op puts that list on the right of an IN against the qualified column.
 */
package com.torvevio.nebula.mars.sdk.converter;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLCharExpr;
import com.alibaba.druid.sql.ast.expr.SQLInListExpr;
import com.alibaba.druid.sql.ast.expr.SQLPropertyExpr;
import com.alibaba.fastjson.JSONArray;
import com.torvevio.nebula.common.enums.DatabaseType;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class ChartArrayMarsAuthorityAstConverter implements MarsAuthorityAstConverter {

	public static final String CONVERTER_KEY = "chartArrayMarsAuthorityAstConverter";

	@Override
	public String converterKey() {
		return CONVERTER_KEY;
	}

	@Override
	public boolean support(Class<?> sourceClass, boolean isArrayValue) {
		if (!isArrayValue) {
			return false;
		}
		/*
		 * 如果sourceClass既不是String类型，也不是CharSequence类型，那么一定不是当前转换器要处理的对象
		 */
		if (!CharSequence.class.isAssignableFrom(sourceClass)) {
			return false;
		}
		return true;
	}

	@Override
	public Object converter(DatabaseType databaseType, Class<?> sourceClass, boolean isArrayValue,
			Object sourceValue) {
		String[] sourceValues = null;
		// A fastjson JSONArray is copied straight into a String array. Any other value is cast to
		// Object[] and each element becomes text through toString, so other value types or null
		// elements throw here.
		if (sourceValue instanceof JSONArray) {
			JSONArray sourceValueArray = ((JSONArray) sourceValue);
			sourceValues = sourceValueArray.toArray(new String[0]);
		} else {
			Object[] sourceValueObjects = ((Object[]) sourceValue);
			sourceValues = Arrays.stream(sourceValueObjects).map(Object::toString).toArray(String[]::new);
		}
		List<SQLExpr> sqlCharExprs = Lists.newArrayList();
		for (String sourceValueItem : sourceValues) {
			SQLCharExpr sqlCharExpr = new SQLCharExpr(sourceValueItem);
			sqlCharExprs.add(sqlCharExpr);
		}
		return sqlCharExprs;
	}

	@Override
	public SQLExpr op(String leftTableName, String leftAlias, String leftFieldName, Object right) {
		SQLPropertyExpr property = null;
		// The alias is used when non-blank; otherwise the table name qualifies the column.
		// Example: alias "t", field "dept" and values ["a","b"] give t.dept IN ('a', 'b').
		if (!StringUtils.isBlank(leftAlias)) {
			property = new SQLPropertyExpr(leftAlias, leftFieldName);
		} else {
			property = new SQLPropertyExpr(leftTableName, leftFieldName);
		}
		SQLInListExpr op = new SQLInListExpr(property);
		// right must be the List<SQLExpr> produced by converter; the unchecked cast does not
		// verify the element type.
		op.setTargetList((List<SQLExpr>) right);
		return op;
	}
}
