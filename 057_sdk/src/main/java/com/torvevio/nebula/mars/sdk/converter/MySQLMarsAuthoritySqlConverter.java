/*
 * MySQL flavour of the SQL converter. support accepts only DatabaseType.MYSQL, and converter
 * parses SQL with the mysql dialect. findRepositoryTableNode supplies the column list that the
 * base class caches and matches against request dimensions.
 */
package com.torvevio.nebula.mars.sdk.converter;

import com.alibaba.druid.sql.ast.SQLStatement;
import com.torvevio.nebula.common.enums.DatabaseType;
import com.torvevio.nebula.mars.sdk.utils.MarsMybatisSqlUtils;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * MySQL SQL转换
 * 
 *
 */
@Component
public class MySQLMarsAuthoritySqlConverter extends AbstractMarsAuthoritySqlConverter {

    /**
     * 日志输出器
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MySQLMarsAuthoritySqlConverter.class);

    @Override
    public boolean support(DatabaseType databaseType) {
        if (DatabaseType.MYSQL == databaseType) {
            return true;
        }
        return false;
    }

    @Override
    public SQLStatement converter(String sql, DatabaseType databaseType) {
        try {
            // A syntax error is logged and turned into a null statement, so callers must check for
            // null instead of catching an exception.
            return MarsMybatisSqlUtils.parser(sql, "mysql");
        } catch (SQLSyntaxErrorException e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected RepositoryTableNode findRepositoryTableNode(Connection connection, String tableName) {
        // The table name is concatenated into the statement text, so it must already be a valid
        // MySQL table identifier.
        String tableFieldSql = "show columns from " + tableName;
        boolean isExist = false;
        Set<String> fieldNames = Sets.newLinkedHashSet();
        try (Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(tableFieldSql);) {
            while (resultSet.next()) {
                isExist = true;
                // Reads the "Field" column of SHOW COLUMNS; the linked set keeps the table's
                // column order.
                String filedName = resultSet.getString("Field");
                fieldNames.add(filedName);
            }
        } catch (SQLException e) {
            LOGGER.warn(
                    "没有在数据库中找到指定数据表（{}）的结构信息，最可能的情况是这是一个视图或者结构存在问题，或者所使用的数据库连接账户没有对应的查询权限",
                    tableName);
        }
        // An SQLException and a query with no rows both end here with null, so the base class
        // leaves the table uncached.
        if (!isExist) {
            return null;
        }
        RepositoryTableNode repositoryTableNode = new RepositoryTableNode(tableName, fieldNames);
        return repositoryTableNode;
    }
}
