/*
 * Pre-executes a SQL statement against a data source to obtain its MetaData, caching each result
 * in a static map shared by every instance. doPreExecution looks in the cache first. On a miss it
 * resolves the data source, picks the first MetaDataResolver that accepts it, runs that resolver
 * on a fresh connection and stores the result. Either way the caller receives a
 * serialized-and-deserialized copy made by copy and readCopy, so changes to the returned object
 * never reach the cached one.
 */
package com.torvevio.nebula.europa.database.sdk.strategy;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.datasource.service.internal.AppDataSourceCacheProvider;
import com.torvevio.nebula.europa.database.sdk.constant.DataSourceConstant;
import com.torvevio.nebula.europa.database.sdk.service.DatabaseSourceService;
import com.torvevio.nebula.europa.database.sdk.service.MetaDataResolver;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.hibernate.internal.util.collections.ConcurrentReferenceHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 实现和 Europa 相关的公共预执行策略信息
 */
public class AbstractDatabasePreExecutionStrategy {

	/**
	 * 数据源服务
	 */
	@Autowired
	private DatabaseSourceService databaseSourceService;

	/**
	 * 数据源缓存
	 */
	@Autowired
	private AppDataSourceCacheProvider appDataSourceCacheProvider;

	/**
	 * 预执行数据结构解析器
	 */
	@Autowired
	private Set<MetaDataResolver> metaDataResolvers;

	/**
	 * 已经预执行的SQL缓存
	 */
	private static ConcurrentReferenceHashMap<String, MetaData> cacheQueryMetaDataMapping = new ConcurrentReferenceHashMap<String, MetaData>();

	/**
	 * SLF4J日志记录器
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDatabasePreExecutionStrategy.class);

	/**
	 * 抽象核心执行语句的执行策略方法。实现对SQL的预执行，并且返回对应查询语句的数据结构和相关的元数据信息
	 * 
	 * @param dataSourceCode
	 *            数据源编码
	 * @param sql
	 *            sql语句
	 * @return 应该返回一个查询语句的数据结构和相关的元数据信息对象
	 */
	protected MetaData doPreExecution(String dataSourceCode, String sql) {
		// The key is the tenant code, "_", the data source code, "_" and the SQL joined, e.g. "t1",
		// "default" and "select 1" give "t1_default_select 1".
		String key = StringUtils.join(new String[] { TenantUtils.getTenantCode(), "_", dataSourceCode, "_", sql });
		// A hit skips the data source lookup and the database entirely; because the key includes
		// the tenant code, entries are per tenant.
		MetaData resultQueryMetaData = cacheQueryMetaDataMapping.get(key);
		if (resultQueryMetaData != null) {
			MetaData copy = this.copy(resultQueryMetaData);
			return copy;
		}

		DataSource currentDataSource = null;
		// The match ignores case, so "DEFAULT" also selects the tenant's application data source;
		// any other code, including null, goes through DatabaseSourceService.
		if (StringUtils.equalsAnyIgnoreCase(dataSourceCode, DataSourceConstant.DEFAULT_DATASOURCE_CODE)) {
			String appCode = TenantUtils.getTenantCode();
			currentDataSource = appDataSourceCacheProvider.findDataSource(appCode);
		} else {
			String tenantCode = TenantUtils.getTenantCode();
			currentDataSource = this.databaseSourceService.cacheByCodeAndTenantCode(dataSourceCode, tenantCode);
		}
		Validate.notNull(currentDataSource, "预执行时，未发现指定的数据源信息，请检查系统配置信息!!");

		MetaDataResolver matchedMetaDataResolver = null;
		// The first resolver whose validate accepts the data source wins, in the order the
		// injected Set iterates.
		for (MetaDataResolver metaDataResolver : metaDataResolvers) {
			if (metaDataResolver.validate(currentDataSource)) {
				matchedMetaDataResolver = metaDataResolver;
				break;
			}
		}
		Validate.notNull(matchedMetaDataResolver, "未找到适合当前数据源的元数据结构解析器，请创建匹配的MetaDataResolver!!");

		MetaData queryMetaData = null;
		// The connection is closed when the block ends. Two threads that miss the cache at the
		// same time both resolve, and the later put replaces the earlier entry.
		try (Connection currentConnection = currentDataSource.getConnection()) {
			queryMetaData = matchedMetaDataResolver.resolver(currentConnection, sql);
			cacheQueryMetaDataMapping.put(key, queryMetaData);
		} catch (SQLException sqlException) {
			// Only the SQL exception's message is kept, and nothing is cached on this path.
			throw new IllegalArgumentException(String.format("数据视图预执行错误，可能是SQL语法不符合要求[%s]，请检查!!", sqlException.getMessage()));
		}
		MetaData copy = this.copy(queryMetaData);
		return copy;
	}

	/**
	 * 将元数据进行拷贝，防止该源数据被其他线程修改的情况出现
	 * 
	 * @param queryMetaData
	 *            元数据信息
	 * @return 元数据信息
	 */
	private MetaData copy(MetaData queryMetaData) {
		// Copies by a serialization round trip, so the MetaData and everything it references must
		// be Serializable; any IOException is logged and then rethrown as an
		// IllegalArgumentException.
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
				oos.writeObject(queryMetaData);
				byte[] objectContent = baos.toByteArray();
				return this.readCopy(objectContent);
			}
		} catch (IOException ioException) {
			LOGGER.error(ioException.getMessage(), ioException);
			throw new IllegalArgumentException("元数据扩展信息中存在不能序列化的属性值，请检查!!");
		}
	}

	/**
	 * 读取拷贝的内容数据
	 * 
	 * @param objectContent
	 *            字节数组信息
	 * @return 外部查询的数据结构信息
	 */
	private MetaData readCopy(byte[] objectContent) {
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(objectContent))) {
			return (MetaData) ois.readObject();
		} catch (IOException | ClassNotFoundException exception) {
			LOGGER.error(exception.getMessage(), exception);
			throw new IllegalArgumentException("元数据扩展信息中存在不能序列化的属性值，请检查!!");
		}
	}
}
