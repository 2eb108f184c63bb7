/*
 * Provides the PostgreSQL flavour of the authority SQL converter. It claims only the POSTGRESQL
 * type and parses SQL into a Druid syntax tree with the "postgresql" dialect. It also reads a
 * table's column names from information_schema.columns. A parse error is logged and yields null,
 * and a lookup that yields no rows also returns null.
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

@Component
public class PostgreSQLMarsAuthoritySqlConverter extends AbstractMarsAuthoritySqlConverter {
    private static final Logger LOGGER = LoggerFactory.getLogger(PostgreSQLMarsAuthoritySqlConverter.class);

    /**
     * 判断当前的类是否为指定的数据库类型提供转换支持
     *
     * @param databaseType 当前的数据库类型
     * @return true为支持，false为不支持
     */
    @Override
    public boolean support(DatabaseType databaseType) {
        // A null databaseType simply compares unequal and gives false.
        return databaseType == DatabaseType.POSTGRESQL;
    }

    /**
     * 将指定的SQL转换成为当前实现依赖的SQL语法树对象
     *
     * @param sql          原始的sql字符串
     * @param databaseType 当前的数据库类型
     * @return 返回解析完成的语法树根节点，解析失败时返回null
     */
    @Override
    public SQLStatement converter(String sql, DatabaseType databaseType) {
        try {
            // The dialect is fixed here, so the databaseType argument does not influence parsing.
            return MarsMybatisSqlUtils.parser(sql, "postgresql");
        } catch (SQLSyntaxErrorException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 根据传入的表名，来查询出指定数据表的所有字段名称。
     *
     * @param conn      目标数据库的连接
     * @param tableName 需要查询的数据表名称
     * @return 如果指定的数据表存在的话，则返回该数据表的所有字段信息，如果该数据表不存在的话，则返回null
     */
    @Override
    protected RepositoryTableNode findRepositoryTableNode(Connection conn, String tableName) {
        // Matches on table_name alone, so same-named tables in different schemas all contribute
        // rows; the LinkedHashSet drops repeated names and keeps first-seen order.
        String tableFieldSql = "SELECT column_name\n" +
                "FROM information_schema.columns \n" +
                "WHERE table_name=?";

        // Stays false unless at least one row is read, which is how a missing table is told apart
        // from an existing one.
        boolean isExist = false;
        Set<String> fieldNames = Sets.newLinkedHashSet();
        try {
            try (PreparedStatement statement = conn.prepareStatement(tableFieldSql)) {
                statement.setString(1, tableName);
                try (ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        isExist = true;
                        String filedName = resultSet.getString("column_name");
                        //将字段名称注入到结果集合中
                        fieldNames.add(filedName);
                    }
                }
            }
        } catch (SQLException e) {
            // The exception is swallowed: if it occurs after some rows were read, isExist is
            // already true and the partly filled set is still returned.
            LOGGER.warn("没有在数据库中找到指定数据表（{}）的结构信息，最可能的情况是这是一个视图或者结构存在问题，或者所使用的数据库连接账户没有对应的查询权限", tableName);
        }
        if (!isExist) {
            return null;
        }

        RepositoryTableNode repositoryTableNode = new RepositoryTableNode(tableName, fieldNames);
        return repositoryTableNode;
    }
}
