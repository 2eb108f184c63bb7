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

/**
 * 数据库模式预执行抽象策略
 * 
 * <p>
 * 该策略类基于数据库连接执行SQL语句的元数据信息解析和缓存，
 * 支持多数据源的元数据解析，
 * 通过MetaDataResolver接口实现不同数据库类型的元数据解析
 * </p>
 * 
 * <p>
 * 元数据解析特性：
 * <ul>
 *   <li>基于数据库连接进行元数据解析</li>
 *   <li>支持多数据源类型的元数据解析</li>
 *   <li>通过MetaDataResolver接口扩展解析能力</li>
 * </ul>
 * </p>
 * 
 * <p>
 * 缓存优化设计：
 * <ul>
 *   <li>基于租户代码、数据源代码和SQL语句生成缓存键</li>
 *   <li>使用ConcurrentReferenceHashMap提供线程安全的缓存</li>
 *   <li>避免重复解析相同SQL的元数据信息</li>
 * </ul>
 * </p>
 * 
 * <p>
 * 数据源支持策略：
 * <ul>
 *   <li>default数据源：通过租户代码获取应用数据源</li>
 *   <li>自定义数据源：通过数据源代码和租户代码定位</li>
 * </ul>
 * </p>
 * 
 * <p>
 * 解析器匹配机制：
 * <ul>
 *   <li>遍历所有注册的MetaDataResolver实现</li>
 *   <li>通过validate方法验证数据源兼容性</li>
 *   <li>选择第一个匹配的解析器进行元数据解析</li>
 *   <li>如果没有匹配的解析器则抛出异常</li>
 * </ul>
 * </p>
 * 
 * <p>
 * 元数据复制机制：
 * <ul>
 *   <li>使用Java序列化进行深拷贝</li>
 *   <li>防止缓存数据被意外修改</li>
 *   <li>确保每次返回独立的元数据实例</li>
 * </ul>
 * </p>
 * 
 * <p>
 * 异常处理策略：
 * <ul>
 *   <li>SQL执行错误时抛出IllegalArgumentException</li>
 *   <li>序列化失败时抛出IllegalArgumentException</li>
 *   <li>数据源不存在时验证失败</li>
 *   <li>无适配解析器时验证失败</li>
 * </ul>
 * </p>
 * 
 */
public class AbstractDatabasePreExecutionStrategy {

    /**
     * 数据库源服务
     */
    @Autowired
    private DatabaseSourceService databaseSourceService;

    /**
     * 应用数据源缓存提供者
     */
    @Autowired
    private AppDataSourceCacheProvider appDataSourceCacheProvider;

    /**
     * 元数据解析器集合
     */
    @Autowired
    private Set<MetaDataResolver> metaDataResolvers;

    /**
     * 查询元数据缓存映射
     * 
     * <p>
     * 使用引用哈希映射缓存SQL语句的元数据信息，支持线程安全
     * </p>
     */
    private static ConcurrentReferenceHashMap<String, MetaData> cacheQueryMetaDataMapping = new ConcurrentReferenceHashMap<String, MetaData>();

    /**
     * 日志记录器
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDatabasePreExecutionStrategy.class);

    /**
     * 执行SQL预执行和元数据解析
     * 
     * <p>
     * 核心处理流程：
     * <ul>
     *   <li>基于租户代码、数据源代码和SQL生成缓存键</li>
     *   <li>检查缓存中是否已存在元数据信息</li>
     *   <li>获取目标数据源连接信息</li>
     *   <li>验证数据源存在性</li>
     *   <li>匹配支持的元数据解析器</li>
     *   <li>执行元数据解析</li>
     *   <li>缓存解析结果并返回独立副本</li>
     * </ul>
     * </p>
     * 
     * <p>
     * 缓存策略：
     * <ul>
     *   <li>缓存键由租户代码、数据源代码和SQL语句组成</li>
     *   <li>命中缓存时直接返回深拷贝结果</li>
     *   <li>未命中时执行完整解析流程</li>
     *   <li>解析结果自动缓存供后续使用</li>
     * </ul>
     * </p>
     * 
     * @param dataSourceCode 数据源代码，用于标识目标数据源
     * @param sql SQL语句，需要预执行的查询语句
     * @return MetaData SQL执行结果的元数据信息
     * @throws IllegalArgumentException 当SQL执行错误、序列化失败或数据源验证失败时
     */
    protected MetaData doPreExecution(String dataSourceCode, String sql) {
        // The cache key joins the tenant code, the data source code and the SQL with underscores, e.g.
        // "t1", "ds1" and "select 1" give "t1_ds1_select 1"; a null part is joined as an empty string.
        String key = StringUtils.join(new String[] { TenantUtils.getTenantCode(), "_", dataSourceCode, "_", sql });
        // The map is static, so every instance and subclass shares one cache.
        MetaData resultQueryMetaData = cacheQueryMetaDataMapping.get(key);
        MetaData copy = null;
        if (resultQueryMetaData != null) {
            // Callers get a copy, so changes they make never reach the cached instance.
            copy = this.copy(resultQueryMetaData);
        } else {
            DataSource currentDataSource = null;
            // "default" matches in any letter case; a null code goes to the else branch.
            if (StringUtils.equalsAnyIgnoreCase(dataSourceCode, "default")) {
                // For the default source, the current tenant code serves as the application code.
                String appCode = TenantUtils.getTenantCode();
                currentDataSource = appDataSourceCacheProvider.findDataSource(appCode);
            } else {
                String tenantCode = TenantUtils.getTenantCode();
                currentDataSource = databaseSourceService.cacheByCodeAndTenantCode(dataSourceCode, tenantCode);
            }
            // Fails before any resolver runs or any connection is opened.
            Validate.notNull(currentDataSource, "预执行时，未发现指定的数据源信息，请检查系统配置信息!!");
            MetaDataResolver matchedMetaDataResolver = null;
            // A Set has no fixed order, so if several resolvers accept this data source, which one
            // is picked is not fixed.
            for (MetaDataResolver metaDataResolver : metaDataResolvers) {
                if (metaDataResolver.validate(currentDataSource)) {
                    matchedMetaDataResolver = metaDataResolver;
                    break;
                }
            }
            Validate.notNull(matchedMetaDataResolver, "未找到适合当前数据源的元数据结构解析器，请创建匹配的MetaDataResolver!!");

            MetaData queryMetaData = null;
            // try-with-resources closes the connection whether resolving succeeds or throws.
            try (Connection currentConnection = currentDataSource.getConnection()) {
                queryMetaData = matchedMetaDataResolver.resolver(currentConnection, sql);
                // The result is cached only after resolving succeeds, so a failed SQL is resolved
                // again on the next call. Two concurrent misses both resolve, and the later put
                // wins.
                cacheQueryMetaDataMapping.put(key, queryMetaData);
            } catch (SQLException e) {
                LOGGER.error(e.getMessage(), e);
                // The SQLException is logged in full; the caller gets only its message.
                throw new IllegalArgumentException(String.format("数据视图预执行错误，可能是SQL语法不符合要求[%s]，请检查!!", e.getMessage()));
            }
            // A fresh result is copied as well, so the caller never holds the cached instance.
            copy = this.copy(queryMetaData);
        }

        return copy;
    }

    /**
     * 深拷贝元数据对象
     * 
     * <p>
     * 使用Java序列化机制实现对象的深拷贝，确保返回的元数据实例
     * 与缓存中的实例完全独立，防止意外修改影响缓存数据
     * </p>
     * 
     * <p>
     * 实现机制：
     * <ul>
     *   <li>使用ObjectOutputStream序列化对象</li>
     *   <li>通过ByteArrayOutputStream获取字节数组</li>
     *   <li>调用readCopy方法反序列化创建副本</li>
     *   <li>使用try-with-resources确保资源释放</li>
     * </ul>
     * </p>
     * 
     * @param queryMetaData 待拷贝的元数据对象
     * @return MetaData 深拷贝后的元数据副本
     * @throws IllegalArgumentException 当序列化失败时
     */
    private MetaData copy(MetaData queryMetaData) {
        // Everything reachable from the MetaData must be Serializable; otherwise writeObject
        // throws an IOException, which is rethrown here.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream(); ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(queryMetaData);
            byte[] objectContent = baos.toByteArray();
            return readCopy(objectContent);
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException("元数据扩展信息中存在不能序列化的属性值，请检查!!");
        }
    }

    /**
     * 从字节数组读取深拷贝对象
     * 
     * <p>
     * 通过反序列化字节数组创建元数据对象的深拷贝，
     * 确保拷贝对象与原始对象完全隔离
     * </p>
     * 
     * <p>
     * 实现机制：
     * <ul>
     *   <li>使用ObjectInputStream反序列化对象</li>
     *   <li>通过ByteArrayInputStream读取字节数组</li>
     *   <li>使用try-with-resources确保资源正确释放</li>
     * </ul>
     * </p>
     * 
     * @param objectContent 序列化后的字节数组
     * @return MetaData 反序列化得到的元数据对象
     * @throws IllegalArgumentException 当反序列化失败时
     */
    private MetaData readCopy(byte[] objectContent) {
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(objectContent))) {
            // Reading builds a new object graph that shares no mutable state with the source.
            return (MetaData) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException("元数据扩展信息中存在不能序列化的属性值，请检查!!");
        }
    }

}
