/*
 * Oracle flavour of the SQL converter. support accepts only DatabaseType.ORACLE, and converter
 * parses with the oracle dialect. findRepositoryTableNode reads column names from the data
 * dictionary for the base class to cache and match.
 */
package com.torvevio.nebula.mars.sdk.converter;

import com.alibaba.druid.sql.ast.SQLStatement;
import com.torvevio.nebula.common.enums.DatabaseType;
import com.torvevio.nebula.mars.sdk.utils.MarsMybatisSqlUtils;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Oracle SQL转换
 * 
 *
 */
@Component
public class OracleMarsAuthoritySqlConverter extends AbstractMarsAuthoritySqlConverter {

    /**
     * 日志输出
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(OracleMarsAuthoritySqlConverter.class);

    @Override
    public boolean support(DatabaseType databaseType) {
        if (DatabaseType.ORACLE == databaseType) {
            return true;
        }
        return false;
    }

    @Override
    public SQLStatement converter(String sql, DatabaseType databaseType) {
        try {
            // Parse errors are logged and returned as null instead of being thrown.
            return MarsMybatisSqlUtils.parser(sql, "oracle");
        } catch (SQLSyntaxErrorException e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected RepositoryTableNode findRepositoryTableNode(Connection connection, String tableName) {
        // The user_ dictionary views cover only tables owned by the connected schema. The join on
        // table and column name keeps columns present in both views. Ordering by column_id makes
        // the fields follow the table definition order. COMMENTS is selected but never read.
        String sqlFiledName = "select a.COLUMN_NAME      , a.COMMENTS "
                + " from user_col_comments a "
                + "         join user_tab_columns b "
                + "              ON (a.table_name = b.table_name and a.column_name = b.column_name) "
                + " where b.table_name = ? "
                + " order by b.column_id";
        boolean isExist = false;
        Set<String> fieldNames = Sets.newLinkedHashSet();
        try (PreparedStatement statement = connection.prepareStatement(sqlFiledName)) {
            // Oracle keeps unquoted identifiers in upper case, so the parameter is upper-cased.
            // The returned node still carries the caller's original spelling, which matches the
            // case-sensitive cache lookup.
            statement.setString(1, tableName.toUpperCase());
            // The nested try closes the ResultSet before the PreparedStatement.
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    isExist = true;
                    String filedName = resultSet.getString("COLUMN_NAME");
                    fieldNames.add(filedName);
                }
            }
        } catch (SQLException e) {
            LOGGER.warn(
                    "没有在数据库中找到指定数据表（{}）的结构信息，最可能的情况是这是一个视图或者结构存在问题，或者所使用的数据库连接账户没有对应的查询权限",
                    tableName);
        }
        // No rows or an SQLException both give null, which the base class treats as an unknown
        // table and does not cache.
        if (!isExist) {
            return null;
        }
        return new RepositoryTableNode(tableName, fieldNames);
    }
}
