/*
 * Shared base for SQL converters that maps request dimensions onto a table's real columns.
 * analysisTableFileds first looks the table up in a static per-tenant cache. On a miss it asks the
 * subclass's findRepositoryTableNode for the column list and caches the result. It then matches
 * columns case-insensitively against each dimension's candidate field names. Because the cache is
 * static, all subclasses share one set of table nodes per tenant code.
 */
package com.torvevio.nebula.mars.sdk.converter;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public abstract class AbstractMarsAuthoritySqlConverter implements MarsAuthoritySqlConverter {

	/**
	 * 日志输出
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractMarsAuthoritySqlConverter.class);

	/**
	 * 每个租户下的数据表结构信息
	 */
	private static LoadingCache<String, Set<RepositoryTableNode>> appCodeTableNodes = CacheBuilder.newBuilder()
			.maximumSize(100000).expireAfterWrite(1, TimeUnit.MINUTES)
			.build(new CacheLoader<String, Set<RepositoryTableNode>>() {
				@Override
				public Set<RepositoryTableNode> load(String key) throws Exception {
					return Sets.newConcurrentHashSet();
				}
			});

	/**
	 * 分析指定数据表的字段，并将请求过程中所有匹配到的字段的作用域名称作为映射，返回一个名称和字段名称的映射表。
	 * 
	 * 比如当前请求中提供了地区数据维度的匹配字段， <code>
	 *     "aera" -> "deptId"
	 * </code>
	 * 而数据表的字段中有"DEPT_ID"字段，那么，则可以将&lt;deptId,DEPT_ID&gt;定义为字段映射，最终返回的map
	 * 如下：
	 * 
	 * <code>
	 *     "deptId" -> "DEPT_ID"
	 * </code>
	 * 
	 * @param connection           数据连接
	 * @param tableName            当前要分析的数据表名称
	 * @param requestMatchedFields 当前请求中所有提交的维度参数，这些参数中，可能存在一些匹配上的字段
	 * @return
	 */
	@Override
	public Map<String, String> analysisTableFileds(Connection connection, String tableName,
			Map<String, Set<String>> requestMatchedFields) {
		// Read before the argument checks; the tenant code selects which cached set of table nodes
		// is searched and filled.
		String appCode = TenantUtils.getTenantCode();
		if (connection == null || StringUtils.isBlank(tableName) || CollectionUtils.isEmpty(requestMatchedFields)) {
			return null;
		}
		RepositoryTableNode tableNode = this.findCacheTableNode(appCode, tableName);
		// Only found tables are cached. When findRepositoryTableNode returns null, this method
		// returns null and the database is queried again on the next call.
		if (tableNode == null) {
			tableNode = this.findRepositoryTableNode(connection, tableName);
			if (tableNode == null) {
				return null;
			}
			this.addCacheTableNode(appCode, tableNode);
		}
		Map<String, String> matchedDimensionMapping = Maps.newLinkedHashMap();
		Set<String> fieldNames = tableNode.getFields();
		// 每个字段只匹配第一个命中的维度
		fieldLoop: for (String filedName : fieldNames) {
			for (Map.Entry<String, Set<String>> requestMatchedFieldEntry : requestMatchedFields.entrySet()) {
				String dimensionKey = requestMatchedFieldEntry.getKey();
				Set<String> possibleFieldNames = requestMatchedFieldEntry.getValue();
				for (String possibleFieldName : possibleFieldNames) {
					if (StringUtils.equalsAnyIgnoreCase(filedName, possibleFieldName)) {
						matchedDimensionMapping.put(dimensionKey, possibleFieldName);
						continue fieldLoop;
					}
				}
			}
		}
		// An empty mapping is reported as null, the same as the invalid-input and unknown-table
		// cases.
		if (CollectionUtils.isEmpty(matchedDimensionMapping)) {
			return null;
		}
		return matchedDimensionMapping;
	}

	/**
	 * 根据租户代码以及表的名称，在内容中查询到对应的数据表结构
	 * 
	 * @param appCode   租户代码
	 * @param tableName 数据表名称
	 * @return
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
			// The comparison is case-sensitive, so the same table requested with different letter
			// case is cached and looked up as separate nodes.
			if (StringUtils.equals(repositoryTableNode.getTableName(), tableName)) {
				currentTableNode = repositoryTableNode;
				break;
			}
		}
		return currentTableNode;
	}

	/**
	 * 添加指定租户下的数据表结构信息
	 * 
	 * @param appCode   租户代码
	 * @param tableNode 表的结构信息
	 */
	private void addCacheTableNode(String appCode, RepositoryTableNode tableNode) {
		Set<RepositoryTableNode> repositoryTableNodes = null;
		try {
			repositoryTableNodes = appCodeTableNodes.get(appCode);
		} catch (ExecutionException e) {
			LOGGER.error(e.getMessage(), e);
		}
		repositoryTableNodes.add(tableNode);
	}

	/**
	 * 查询指定表的结构信息
	 * 
	 * @param connection 数据库链接
	 * @param tableName  数据表名称
	 * @return
	 */
	protected abstract RepositoryTableNode findRepositoryTableNode(Connection connection, String tableName);

	/**
	 * 针对于数据表表名的结构体，主要存储根据表名建立对应的数据表结构信息
	 * <p>
	 * 注意，该结构体仅仅存储SQL中的表名和表结构之间的关系
	 * </p>
	 * 
	 *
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

		public Set<String> getFields() {
			return fields;
		}
	}
}
