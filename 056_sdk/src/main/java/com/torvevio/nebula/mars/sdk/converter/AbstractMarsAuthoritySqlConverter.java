/*
 * Maps a table's columns onto requested permission dimensions, with a per-tenant in-memory cache
 * of table column sets. analysisTableFileds gets the column names in one of two ways: from the
 * result metadata of a custom subquery, which is never cached, or from the cache. On a cache miss
 * it calls the subclass's findRepositoryTableNode and stores the result. Cache keys are the tenant
 * code from TenantUtils. A key's set is created empty on first access and expires one minute after
 * it was loaded.
 */
package com.torvevio.nebula.mars.sdk.converter;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.mars.sdk.vo.DatabaseTableNode;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.mysql.cj.jdbc.result.ResultSetMetaData;
import com.mysql.cj.result.Field;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 抽象获取sql信息转换为Druid实体
 *
 */
public abstract class AbstractMarsAuthoritySqlConverter implements MarsAuthoritySqlConverter {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractMarsAuthoritySqlConverter.class);

  /**
   * 以缓存码为key，以表名为基础的树形结构 有效时长为1分钟
   */
  private static LoadingCache<String, Set<RepositoryTableNode>> appCodeTableNodes = CacheBuilder.newBuilder().maximumSize(100000)
      .expireAfterWrite(1, TimeUnit.MINUTES).build(new CacheLoader<String, Set<RepositoryTableNode>>() {
        @Override
        public Set<RepositoryTableNode> load(String key) throws Exception {
          // A tenant seen for the first time gets a new empty concurrent set. Several threads can
          // add table nodes to that same set without extra locking.
          return Sets.newConcurrentHashSet();
        }
      });

  @Override
  public Map<String, String> analysisTableFileds(Connection connection, DatabaseTableNode databaseTableNode, Map<String, Set<String>> requestMatchedFields) {
    // The tenant code partitions the cache, so tables with the same name under different tenants
    // keep separate column sets.
    final String appCode = TenantUtils.getTenantCode();
    //连接、表结构对象、表名以及请求维度字段都不能为空
    if (connection == null || databaseTableNode == null || StringUtils.isBlank(databaseTableNode.getTableName()) || CollectionUtils.isEmpty(requestMatchedFields)) {
      // Null is the single "nothing to match" result. It is also returned for empty subquery
      // metadata, an unknown table, and a run with no matches.
      return null;
    }
    RepositoryTableNode repositoryTableNode;

    String tableName = databaseTableNode.getTableName();
    //是否自定义子查询
    if (databaseTableNode.getSubQueryFlag()) {
      //获取自定义sql影响返回的字段信息
      List<Field> fieldList = findFieldBySql(connection, databaseTableNode.getSubQuerySql());
      if (CollectionUtils.isEmpty(fieldList)) {
        return null;
      }
      // Column labels are used, so an alias counts as the field name: for "select org_code as oc
      // ..." the field is "oc".
      Set<String> fieldNames = fieldList.stream().map(item -> item.getColumnLabel()).collect(Collectors.toSet());
      // This node is not cached, because the cache is looked up by table name alone and two
      // subqueries with the same name would collide.
      repositoryTableNode = new RepositoryTableNode(tableName, fieldNames);
    } else {
      //缓存中查询表树形对象
      repositoryTableNode = findCacheTableNode(appCode, tableName);
      if (repositoryTableNode == null) {
        //根据数据源获取具体查询的表对应的具体实体对象
        repositoryTableNode = findRepositoryTableNode(connection, tableName);
        if (repositoryTableNode == null) {
          return null;
        }
        //添加缓存实体
        addCacheTableNode(appCode, repositoryTableNode);
      }
    }
    //缓存实体判断表中存在的字段 与 请求维度保持一致返回的字段
    Map<String, String> matchedDimensionMapping = Maps.newLinkedHashMap();
    Set<String> fieldNames = repositoryTableNode.getFields();
    //每个表字段只匹配第一个符合的维度，匹配后直接处理下一个表字段
    fieldLoop:
    for (String filedName : fieldNames) {
      for (Map.Entry<String, Set<String>> requestMatchedFieldEntry : requestMatchedFields.entrySet()) {
        String dimensionKey = requestMatchedFieldEntry.getKey();
        Set<String> possibleFieldNames = requestMatchedFieldEntry.getValue();
        for (String possibleFieldName : possibleFieldNames) {
          if (StringUtils.equalsAnyIgnoreCase(filedName, possibleFieldName)) {
            matchedDimensionMapping.put(dimensionKey, possibleFieldName);
            // Remaining dimensions are skipped for this field, so one field feeds at most one
            // dimension.
            continue fieldLoop;
          }
        }
      }
    }
    //数据表对应的字段可能为同一字段 选择其中一个字段 即可
    if (CollectionUtils.isEmpty(matchedDimensionMapping)) {
      return null;
    }
    return matchedDimensionMapping;
  }

  private List<Field> findFieldBySql(Connection connection, String sql) {
    List<Field> fieldList = Lists.newArrayList();
    // The cast below to the Connector/J metadata class is what exposes getFields, so this path
    // needs a MySQL driver connection. The try-with-resources closes the statement.
    try (CallableStatement callableStatement = connection.prepareCall(sql)) {
      ResultSetMetaData resultSetMetaData = (ResultSetMetaData) callableStatement.getMetaData();
      Field[] fields = resultSetMetaData.getFields();
      fieldList = Lists.newArrayList(fields);
    } catch (SQLException e) {
      // After the warning an empty list is returned, which analysisTableFileds turns into null.
      LOGGER.warn("无法解析sql（{}）的结构信息，最可能的情况是这是一个视sql存在问题，或数据库连接账户没有对应的查询权限", sql);
    }
    return fieldList;
  }

  /**
   * Linear scan with an exact, case-sensitive table-name comparison. Returns null when no node
   * matches.
   */
  private RepositoryTableNode findCacheTableNode(String appCode, String tableName) {
    Set<RepositoryTableNode> repositoryTableNodes = null;
    try {
      repositoryTableNodes = appCodeTableNodes.get(appCode);
    } catch (ExecutionException e) {
      LOGGER.error(e.getMessage(), e);
    }
    RepositoryTableNode currentTableNode = null;
    for (RepositoryTableNode repositoryTableNode : repositoryTableNodes) {
      if (StringUtils.equals(repositoryTableNode.getTableName(), tableName)) {
        currentTableNode = repositoryTableNode;
        break;
      }
    }
    return currentTableNode;
  }

  /**
   * 添加缓存实体
   *
   * @param appCode    缓存码
   * @param tableNode  缓存实体
   */
  private void addCacheTableNode(String appCode, RepositoryTableNode tableNode) {
    Set<RepositoryTableNode> repositoryTableNodes = null;
    try {
      //根据缓存码查询数据表实体结构
      repositoryTableNodes = appCodeTableNodes.get(appCode);
    } catch (ExecutionException e) {
      LOGGER.error(e.getMessage(), e);
    }
    // The cached set is changed in place. expireAfterWrite counts from when the set was loaded,
    // not from this add, so all tables of a tenant expire together one minute after the tenant's
    // first lookup.
    repositoryTableNodes.add(tableNode);
  }

  /**
   * 根据数据源获取具体查询的表对应的具体实体对象
   *
   * @param connection 数据源连接
   * @param tableName  查询表名
   * @return 树形表格对象
   */
  protected abstract RepositoryTableNode findRepositoryTableNode(Connection connection, String tableName);

  /**
   * 以表名为基础的树形结构
   */
  protected static class RepositoryTableNode {

    private String tableName;

    private Set<String> fields = Sets.newHashSet();

    public RepositoryTableNode(String tableName, Set<String> fields) {
      this.tableName = tableName;
      this.fields = fields;
    }

    public String getTableName() {
      return tableName;
    }

    /**
     * Returns the set held by the node itself. Changing it changes what later cache hits see.
     */
    public Set<String> getFields() {
      return fields;
    }
  }
}
