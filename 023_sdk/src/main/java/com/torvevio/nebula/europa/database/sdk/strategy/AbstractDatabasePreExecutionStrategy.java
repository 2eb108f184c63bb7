/*
 * Works out MetaData for a SQL statement against a tenant's data source and caches it by tenant,
 * source code and SQL. Subclasses call doPreExecution, which returns the cached entry when there
 * is one. Otherwise it picks the data source and asks the first MetaDataResolver whose validate
 * accepts it to resolve the SQL over a new connection, then stores the result. Every value
 * returned passes through copy and readCopy, which round-trip it through Java serialization so
 * callers never hold the cached instance.
 */
package com.torvevio.nebula.europa.database.sdk.strategy;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.datasource.service.internal.AppDataSourceCacheProvider;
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

public class AbstractDatabasePreExecutionStrategy {

	@Autowired
	private DatabaseSourceService databaseSourceService;

	@Autowired
	private AppDataSourceCacheProvider appDataSourceCacheProvider;

	@Autowired
	private Set<MetaDataResolver> metaDataResolvers;

	/**
	 * Static, so one cache is shared by every instance and subclass loaded by the same class
	 * loader.
	 */
	private static ConcurrentReferenceHashMap<String, MetaData> cacheQueryMetaDataMapping = new ConcurrentReferenceHashMap<>();

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDatabasePreExecutionStrategy.class);

	/**
	 * 数据库源预执行
	 *
	 * @param dataSourceCode 数据库源
	 * @param sql            预执行的SQL
	 * @return 元数据（缓存结果的副本）
	 */
	protected MetaData doPreExecution(String dataSourceCode, String sql) {
		// The key is the tenant code, "_", the data source code, "_" and the SQL, so tenant "t1"
		// with "orders" and "select 1" gives "t1_orders_select 1".
		String key = StringUtils.join(new String[] { TenantUtils.getTenantCode(), "_", dataSourceCode, "_", sql });
		MetaData resultQueryMetaData = cacheQueryMetaDataMapping.get(key);
		if (resultQueryMetaData != null) {
			MetaData copy = this.copy(resultQueryMetaData);
			return copy;
		}
		DataSource currentDataSource = null;
		// Only the code "default", in any letter case, selects the tenant's own app data source;
		// any other code is looked up by both code and tenant.
		if (StringUtils.equalsAnyIgnoreCase(dataSourceCode, "default")) {
			String appCode = TenantUtils.getTenantCode();
			currentDataSource = appDataSourceCacheProvider.findDataSource(appCode);
		} else {
			String tenantCode = TenantUtils.getTenantCode();
			currentDataSource = databaseSourceService.cacheByCodeAndTenantCode(dataSourceCode, tenantCode);
		}
		Validate.notNull(currentDataSource,
				"预执行时，未发现指定的数据源信息，请检查系统配置信息!!");

		MetaDataResolver matchedMetaDataResolver = null;
		// If more than one resolver accepts the data source, the Set's iteration order decides
		// which one is used.
		for (MetaDataResolver metaDataResolver : metaDataResolvers) {
			if (metaDataResolver.validate(currentDataSource)) {
				matchedMetaDataResolver = metaDataResolver;
				break;
			}
		}
		Validate.notNull(matchedMetaDataResolver,
				"未找到适合当前数据源的元数据结构解析器，请创建匹配的MetaDataResolver!!");

		MetaData queryMetaData = null;
		// The connection is closed once resolution ends. Only results resolved without error are
		// cached. A SQLException becomes an IllegalArgumentException carrying the driver's
		// message, so a failing SQL goes to the database again on the next call.
		try (Connection currentConnection = currentDataSource.getConnection()) {
			queryMetaData = matchedMetaDataResolver.resolver(currentConnection, sql);
			cacheQueryMetaDataMapping.put(key, queryMetaData);
		} catch (SQLException ex) {
			LOGGER.error(ex.getMessage(), ex);
			throw new IllegalArgumentException(String.format("数据视图预执行错误，可能是SQL语法不符合要求[%s]，请检查!!", ex.getMessage()));
		}
		// On a miss the caller still gets a copy, because the resolved object itself now sits in
		// the cache.
		MetaData copy = this.copy(queryMetaData);
		return copy;
	}

	/**
	 * 通过序列化/反序列化得到元数据的深拷贝，避免缓存中的对象被外部修改
	 */
	private MetaData copy(MetaData queryMetaData) {
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
				oos.writeObject(queryMetaData);
				byte[] objectContent = baos.toByteArray();
				return this.readCopy(objectContent);
			}
		} catch (IOException ex) {
			LOGGER.error(ex.getMessage(), ex);
			throw new IllegalArgumentException("元数据扩展信息中存在不能序列化的属性值，请检查!!");
		}
	}

	/**
	 * Rebuilds a new MetaData from the bytes that copy wrote; failures here raise the same message
	 * as in copy.
	 */
	private MetaData readCopy(byte[] objectContent) {
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(objectContent))) {
			return (MetaData) ois.readObject();
		} catch (IOException | ClassNotFoundException ex) {
			LOGGER.error(ex.getMessage(), ex);
			throw new IllegalArgumentException("元数据扩展信息中存在不能序列化的属性值，请检查!!");
		}

	}

}
