/*
 * Static-only helper with a private constructor; parser hands the text to druid and reports every
 * parse failure as the checked SQLSyntaxErrorException.
 */
package com.torvevio.nebula.mars.sdk.utils;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.parser.ParserException;

import java.sql.SQLSyntaxErrorException;
import java.util.List;

/**
 * 数据权限的SQL语法解析工具（基于druid的SQL AST）
 */
public class MarsMybatisSqlUtils {

	private MarsMybatisSqlUtils() {
	}

	/**
	 * 按照指定的数据库方言，将一条SQL语句解析为druid的语法树
	 *
	 * @param sql    SQL语句（只能是一条）
	 * @param dbType druid的数据库方言名称，例如mysql、oracle、postgresql
	 * @return 解析后的语句
	 * @throws SQLSyntaxErrorException SQL无法按照该方言解析，或者不是一条语句时
	 */
	public static SQLStatement parser(String sql, String dbType) throws SQLSyntaxErrorException {
		List<SQLStatement> statements;
		try {
			statements = SQLUtils.parseStatements(sql, DbType.of(dbType));
		} catch (ParserException e) {
			// The unchecked druid error is rethrown as a checked one, keeping the message and
			// cause.
			throw new SQLSyntaxErrorException(e.getMessage(), e);
		}
		// Text such as "select 1; select 2" parses to two statements and is rejected here.
		if (statements == null || statements.size() != 1) {
			throw new SQLSyntaxErrorException("只能解析一条SQL语句：" + sql);
		}
		return statements.get(0);
	}
}
