package com.torvevio.nebula.mars.sdk.converter;

import com.alibaba.druid.sql.ast.SQLStatement;
import com.torvevio.nebula.common.enums.DatabaseType;
import com.torvevio.nebula.mars.sdk.vo.DatabaseTableNode;

import java.sql.Connection;
import java.util.Map;
import java.util.Set;

/**
 * 数据库sql转换器
 *
 */
public interface MarsAuthoritySqlConverter {

  /**
   * 根据库类型判断当前转换器是否可以转换
   *
   * @param databaseType 库类型
   * @return 如果支持返回 true，否则返回 false
   */
  boolean support(DatabaseType databaseType);

  /**
   * 将sql 转换为 Druid 中的 SQLStatement 统一实话
   *
   * @param sql          初始物理sql
   * @param databaseType 连接数据源类型
   * @return null 或者 SQLStatement
   */
  SQLStatement converter(String sql, DatabaseType databaseType);

  /**
   * 解析解析构建好的表树形结构的字段转为 key是table字段值为树形结构
   *
   * @param connection 获取数据库连接对象
   * @param tableNode 指定的表形结构对象
   * @param requestMatchedFields 可能会和 fieldNames 匹配的名称与维度的key
   * @return null 或者 解析好的字段名称结构
   */
  Map<String, String> analysisTableFileds(Connection connection, DatabaseTableNode tableNode, Map<String, Set<String>> requestMatchedFields);
}
