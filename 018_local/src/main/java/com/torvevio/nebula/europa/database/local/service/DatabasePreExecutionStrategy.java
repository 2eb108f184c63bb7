/*
 * Turns a JSON request that names a data source code and a SQL statement into query metadata. The
 * request is parsed into PreExecutionInfo and the data source is resolved: the app's own source
 * for "default", otherwise the tenant's named source. The first MetaDataResolver that accepts that
 * source then reads the metadata over a fresh connection. Results are cached per data source, app
 * or tenant scope and SQL text, and every caller gets a serialized deep copy, so changes made by a
 * caller never reach the cached entry.
 */
package com.torvevio.nebula.europa.database.local.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.datasource.service.internal.AppDataSourceCacheProvider;
import com.torvevio.nebula.europa.database.local.model.PreExecutionInfo;
import com.torvevio.nebula.europa.database.sdk.service.MetaDataResolver;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.service.strategy.PreExecutionStrategy;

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
import org.springframework.stereotype.Component;

/**
 * 针对数据视图以数据库方式进行定义的时候，系统内部将会有一个预编译的流程，来使得数据视图最终能够预处理出数据库视图源的相关信息
 */
@Component("DatabasePreExecutionStrategy")
public class DatabasePreExecutionStrategy implements PreExecutionStrategy {
	private static final Logger LOGGER = LoggerFactory.getLogger(DatabasePreExecutionStrategy.class);
	@Autowired
	private DatabaseSourceService databaseSourceService;
	@Autowired
	private AppDataSourceCacheProvider appDataSourceCacheProvider;
	/**
	 * When more than one resolver accepts a data source, the one reached first in this set's
	 * iteration order is used.
	 */
	@Autowired
	private Set<MetaDataResolver> metaDataResolvers;
	/**
	 * 以数据源编号和SQL语句为键，缓存解析得到的查询元数据结构
	 */
	private ConcurrentReferenceHashMap<String, MetaData> cacheQueryMetaDataMapping = new ConcurrentReferenceHashMap<>();

	@Override
	public boolean validate(String sourceType, String content) {
		// With a single search string this is a case-insensitive equality: "DATABASE" passes and
		// null fails, and the content is not inspected.
		return StringUtils.equalsAnyIgnoreCase(sourceType, "database");
	}

	@Override
	public MetaData preExecution(String sourceType, String content) {
		Validate.notBlank(content, "预执行时，必须传入需要解析的查询内容");
		PreExecutionInfo preExecutionInfo = null;
		// Any runtime failure while parsing, such as malformed JSON, is logged and rethrown as
		// IllegalArgumentException.
		try {
			JSONObject jsonObject = JSON.parseObject(content);
			preExecutionInfo = JSONObject.toJavaObject(jsonObject, PreExecutionInfo.class);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			throw new IllegalArgumentException("错误的JSON结构信息，请检查传入信息");
		}
		String dataSourceCode = preExecutionInfo.getDataSourceCode();
		String sql = preExecutionInfo.getSql();
		// Missing fields pass the parse as null, so these checks are where an incomplete request
		// is rejected.
		Validate.notBlank(dataSourceCode, "预执行时，需要传入对应的数据源业务编号");
		Validate.notBlank(sql, "预执行时，需要传入对应的预执行SQL语句（请注意语法）");

		// The key joins the code, "_", the app code ("default") or tenant code, "_" and the SQL. For
		// example, "ds1", tenant "t1" and "select 1" give "ds1_t1_select 1". SQL is matched by its
		// exact text, so any change in spacing misses the cache.
		String scopeCode = StringUtils.equalsAnyIgnoreCase(dataSourceCode, "default") ? TenantUtils.getAppCode() : TenantUtils.getTenantCode();
		String key = StringUtils.join(new String[] { dataSourceCode, "_", scopeCode, "_", sql });
		MetaData resultQueryMetaData = cacheQueryMetaDataMapping.get(key);
		// A hit skips the data source lookup and the database round trip entirely.
		if(resultQueryMetaData != null) {
			MetaData copy = this.copy(resultQueryMetaData);
			return copy;
		}

		DataSource currentDataSource = null;
		// The match ignores case, so "DEFAULT" also selects the app-level source looked up by app
		// code.
		if (StringUtils.equalsAnyIgnoreCase(dataSourceCode, "default")) {
			String appCode = TenantUtils.getAppCode();
			currentDataSource = appDataSourceCacheProvider.findDataSource(appCode);
		} else {
			String tenantCode = TenantUtils.getTenantCode();
			currentDataSource = databaseSourceService.cacheByCodeAndTenantCode(dataSourceCode, tenantCode);
		}
		Validate.notNull(currentDataSource, "预执行时，未发现指定的数据源信息，请检查系统配置信息!!");

		MetaDataResolver matchedMetaDataResolver = null;
		for (MetaDataResolver metaDataResolver : metaDataResolvers) {
			if (metaDataResolver.validate(currentDataSource)) {
				matchedMetaDataResolver = metaDataResolver;
				break;
			}
		}
		Validate.notNull(matchedMetaDataResolver, "未找到适合当前数据源的元数据结构解析器，请创建匹配的MetaDataResolver!!");
		MetaData queryMetaData = null;
		// The connection is closed when the block ends, also on failure. The result is put into
		// the cache only after the resolver returns, so a statement that fails is never cached and
		// is sent to the database again on the next call.
		try (Connection currentConnection = currentDataSource.getConnection();) {
			queryMetaData = matchedMetaDataResolver.resolver(currentConnection, sql);
			cacheQueryMetaDataMapping.put(key, queryMetaData);
		} catch (SQLException e) {
			throw new IllegalArgumentException(String.format("数据视图预执行错误，可能是SQL语法不符合要求[%s]，请检查!!", e.getMessage()));
		}
		
		
		MetaData copy = this.copy(queryMetaData);
		return copy;
	}
	
	/**
	 * 返回一个新的结构体实例，避免相互之间的影响
	 * 
	 * @param queryMetaData 需要复制的元数据结构
	 * @return 通过序列化复制得到的新实例
	 */
	private MetaData copy(MetaData queryMetaData) {
		// Writing and then reading the object graph requires MetaData and everything it references
		// to be serializable; a NotSerializableException surfaces as an IOException and becomes an
		// IllegalArgumentException.
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos)){
			oos.writeObject(queryMetaData);
			byte[] objectContent = baos.toByteArray();
			MetaData copy = readCopy(objectContent);
			return copy;
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
			throw new IllegalArgumentException("元数据扩展信息中存在不能序列化的属性值，请检查!!");
		}
	}
	
	private MetaData readCopy(byte[] objectContent) {
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(objectContent));){
			return (MetaData) ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			LOGGER.error(e.getMessage(), e);
			throw new IllegalArgumentException("元数据扩展信息中存在不能序列化的属性值，请检查!!");
		}
	}

}
