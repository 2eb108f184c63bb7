/*
 * MySQL implementation of the converter. It claims only DatabaseType.MYSQL and parses SQL through
 * MarsMybatisSqlUtils with the mysql dialect, returning null on a syntax error. It reads a table's
 * column names with SHOW COLUMNS so the base class can match and cache them.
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
 * 执行 myql 数据库的转换
 *
 */
@Component
public class MySQLMarsAuthoritySqlConverter extends AbstractMarsAuthoritySqlConverter {

  private static final Logger LOGGER = LoggerFactory.getLogger(MySQLMarsAuthoritySqlConverter.class);

  @Override
  public boolean support(DatabaseType databaseType) {
    if (databaseType == DatabaseType.MYSQL) {
      return true;
    }
    return false;
  }

  @Override
  public SQLStatement converter(String sql, DatabaseType databaseType) {
    try {
      // The dialect is fixed to mysql whatever databaseType is passed in.
      return MarsMybatisSqlUtils.parser(sql, "mysql");
    } catch (SQLSyntaxErrorException e) {
      LOGGER.error(e.getMessage(), e);
      return null;
    }
  }

  @Override
  protected RepositoryTableNode findRepositoryTableNode(Connection connection, String tableName) {
    /**
     * 查询表对应的信息
     * show columns from 表名称;
     */
    String tableFieldSql = "show columns from " + tableName;
    // Stays false both when the query fails and when it returns no rows, so either case yields
    // null and nothing is cached.
    boolean isExist = false;
    // A linked set keeps the column order of SHOW COLUMNS, and that order decides which field wins
    // a dimension in the base class's matching loop.
    Set<String> fieldNames = Sets.newLinkedHashSet();
    //获取该表对应的表字段信息
    try (Statement statement = connection.createStatement()) {
      try (ResultSet resultSet = statement.executeQuery(tableFieldSql)) {
        while (resultSet.next()) {
          isExist = true;
          String filedName = resultSet.getString("Field");
          fieldNames.add(filedName);
        }
      }
    } catch (SQLException e) {
      // After logging, control falls through to the isExist check and returns null.
      LOGGER.warn("没有在数据库中找到指定数据表（{}）的结构信息，最可能的情况是这是一个视图或者结构存在问题，或者所使用的数据库连接账户没有对应的查询权限", tableName);
    }
    if (!isExist) {
      return null;
    }
    /**
     * 以缓存码为基础封装的树形结构
     */
    RepositoryTableNode repositoryTableNode = new RepositoryTableNode(tableName, fieldNames);
    return repositoryTableNode;
  }
}
