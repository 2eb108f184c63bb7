/*
 * Rewrites SQL text in three ways: it turns ":name" placeholders into "?" and records their
 * positions, it joins extra conditions into the WHERE of a single SELECT using Druid's MySQL AST,
 * and it cuts a query down to a count query. The two placeholder methods share one pattern, so the
 * nth "?" produced matches key n of the mapping. The WHERE rewrite parses and reprints the
 * statement, so its output follows Druid's formatting, not the input text.
 */
package com.torvevio.nebula.europa.database.local.utils;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOpExpr;
import com.alibaba.druid.sql.ast.expr.SQLBinaryOperator;
import com.alibaba.druid.sql.ast.statement.SQLSelect;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteParameter;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.util.CollectionUtils;

/**
 * SQL解析工具，主要功能是完成对数据库SQL的分析与改写（参数化、追加where条件、转换为计数SQL）
 */
public abstract class SQLAnalyzeUtils {
	
	/**
	 * 构建参数化查询语句，在实际情况下的参数化查询方式为":XXXX"
	 * 其中XXXX为参数名称，这些占位符将被替换为"?"
	 * 
	 * @param sql
	 * @return
	 */
	public static String convertToParameterSQL(String sql) {
		// The pattern matches a colon followed by word characters, but not when a colon or word
		// character comes just before it. So "id = :id and x::text" becomes "id = ? and x::text",
		// and "12:30" is left as it is.
		String patternMathed = "(?<![:\\w])[:]{1}[\\w]+";
		String callableSql = RegExUtils.replaceAll(sql, patternMathed, "?");
		return callableSql;
	}

	/**
	 * 解析SQL参数中的占位符信息
	 * 
	 * @param sql
	 *            原始SQL参数
	 * @return 占位符的位置与名称对应的映射表
	 */
	public static Map<Integer, String> analyzeSQLParametersMapping(String sql) {
		Map<Integer, String> params = Maps.newHashMap();
		String patternMathed = "(?<![:\\w])[:]{1}[\\w]+";
		Matcher matcher = Pattern.compile(patternMathed).matcher(sql);
		// Starting each find at the previous end walks the matches left to right without overlap;
		// "a = :x or b = :y" gives {1=x, 2=y}, with the colon removed.
		int matcher_start = 0;
		int index = 1;
		while (matcher.find(matcher_start)) {
			matcher_start = matcher.end();
			params.put(index++, StringUtils.substring(matcher.group(), 1));
		}
		return params;
	}

	/**
	 * 构建带查询参数的SQL查询语句
	 *
	 * @param sql 统计SQL
	 * @param databaseExecuteParameters where语句中参数信息
	 * 
	 * @return 构建闭包查询语句
	 */
	public static String analysisAndCreateWhere(String sql,List<DatabaseExecuteParameter> databaseExecuteParameters) {
		Validate.notBlank(sql, "错误的源SQL信息，请检查");
		String dbType = "mysql";
	    String formatSql = SQLUtils.format(sql, dbType);
		List<SQLStatement> stmtList = SQLUtils.parseStatements(formatSql, dbType);
		// Exactly one statement is accepted, and the cast below also requires it to be a SELECT.
		Validate.isTrue(!CollectionUtils.isEmpty(stmtList) && stmtList.size() == 1, "错误的源SQL信息（多条独立SQL），请检查");
		SQLSelectStatement stmt = (SQLSelectStatement) stmtList.get(0);
		if(CollectionUtils.isEmpty(databaseExecuteParameters)){
			return stmt.toString();
		}

		SQLSelect sqlSelect = stmt.getSelect();
		// The casts require a plain query block and an existing WHERE that parses as a binary
		// expression, such as "a = 1" or "a = 1 and b = 2".
		SQLSelectQueryBlock sqlSelectQuery = (SQLSelectQueryBlock) sqlSelect.getQuery();
	    SQLBinaryOpExpr sqlOldWhere = (SQLBinaryOpExpr) sqlSelectQuery.getWhere();
		SQLBinaryOpExpr newRgihtNode = buildWhereTree(0, databaseExecuteParameters, dbType);
		// 原SQL没有where条件时，直接使用新构建的条件
		if(sqlOldWhere == null){
			sqlSelectQuery.setWhere(newRgihtNode);
			return stmt.toString();
		}
		// The original condition goes on the left and the new conditions on the right, joined by
		// AND.
		SQLBinaryOpExpr rootWhere = new SQLBinaryOpExpr(dbType);
		rootWhere.setRight(newRgihtNode);
		rootWhere.setLeft(sqlOldWhere);
		rootWhere.setOperator(SQLBinaryOperator.BooleanAnd);
		sqlSelectQuery.setWhere(rootWhere);
	    return stmt.toString();	
	}

	/**
	 * 构建where语句DruidAST表达式的递归方法
	 *
	 * @param index 当前处理的参数位置
	 * @param databaseExecuteParameters where语句中参数信息
     * @param dbType 数据库类型
	 *
	 * @return 返回Druid的where语句的AST表达式
	 */
	private static SQLBinaryOpExpr buildWhereTree(int index,List<DatabaseExecuteParameter> databaseExecuteParameters,String dbType){
		// Each target expression must parse to a binary expression. With p0, p1, p2 the result is
		// AND(AND(p2, p1), p0), which prints in reverse order; a single parameter returns p0
		// alone.
		DatabaseExecuteParameter databaseExecuteParameter = databaseExecuteParameters.get(index);
		String expression = databaseExecuteParameter.getTargetOpValue();
		SQLBinaryOpExpr currentSqlExpr = (SQLBinaryOpExpr)SQLUtils.toSQLExpr(expression,dbType);
		if(index+1 == databaseExecuteParameters.size()){
			return currentSqlExpr;
		}else{
			SQLBinaryOpExpr rootNode = new SQLBinaryOpExpr(dbType);
			rootNode.setRight(currentSqlExpr);
			rootNode.setOperator(SQLBinaryOperator.BooleanAnd);

			int currentIndex = index;
			// Here index + 1 < size always holds, so one of these two branches always sets the
			// left side.
			if(currentIndex+2 < databaseExecuteParameters.size()){
				rootNode.setLeft(buildWhereTree(currentIndex + 1, databaseExecuteParameters, dbType));
			}else if(currentIndex+2 == databaseExecuteParameters.size()){
				DatabaseExecuteParameter lastDatabaseExecuteParameter = databaseExecuteParameters.get(currentIndex + 1);
				String lastExpression = lastDatabaseExecuteParameter.getTargetOpValue();
				SQLBinaryOpExpr lastSqlExpr = (SQLBinaryOpExpr)SQLUtils.toSQLExpr(lastExpression,dbType);
				rootNode.setLeft(lastSqlExpr);
			}
			return rootNode;
		}
	}

	/**
	 * 将原始SQL查询语句转换为计数SQL语句，通常是将原有SQL语句中的"select XXXX from " 这
	 * 一段的内容截断，然后让其成为"select count(*) from " 这一段，而其他内容则保持不变<br/>
	 * 原始SQL引用的是columns, formulars都不算，列表JOIN也不做处理；直接采用切除的方式来实现
	 * 
	 * @param sql
	 *            原始SQL查询语句
	 * @return 变更后用于统计的count SQL查询语句
	 */
	public static String convertToCountSQL(String sql) {
		// Lower-casing is used only to find the first "from"; the cut is made on the original
		// text, so "SELECT a FROM t" keeps " t" and gives "select count(*) from  t", with two
		// spaces.
		String lowercaseSql = StringUtils.lowerCase(sql);
		// The first "from" anywhere counts, even inside a name such as from_date; with no "from",
		// -1 + 4 starts the cut at character 3.
		int indexfrom = StringUtils.indexOf(lowercaseSql, "from") + 4;
		String noSelectSql = StringUtils.substring(sql, indexfrom);
		return StringUtils.join(new String[] { "select count(*) from ", noSelectSql });
	}
}
