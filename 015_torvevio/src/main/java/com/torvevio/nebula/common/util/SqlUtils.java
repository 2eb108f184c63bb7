/*
 * Parses one SQL statement with Druid for a database type given by name, turning Druid's
 * ParserException into a checked SQLSyntaxErrorException that keeps the message and cause.
 */
package com.torvevio.nebula.common.util;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.parser.ParserException;

import java.sql.SQLSyntaxErrorException;

import org.apache.commons.lang3.StringUtils;

/**
 * SQL语句解析工具（基于Druid的SQL解析器）
 */
public class SqlUtils {

	private SqlUtils() {
	}

	/**
	 * 按照数据库类型解析一条SQL语句
	 *
	 * @param sql    SQL语句
	 * @param dbType 数据库类型（DatabaseType的desc，例如MYSQL、ORACLE、PostgresQL）
	 * @return 解析得到的SQLStatement
	 * @throws SQLSyntaxErrorException SQL无法解析时
	 */
	public static SQLStatement parser(String sql, String dbType) throws SQLSyntaxErrorException {
		// The type name is lower-cased before lookup, so "MYSQL" and "mysql" resolve to the same
		// DbType.
		DbType type = DbType.of(StringUtils.lowerCase(dbType));
		try {
			return SQLUtils.parseSingleStatement(sql, type);
		} catch (ParserException e) {
			throw new SQLSyntaxErrorException(e.getMessage(), e);
		}
	}
}
