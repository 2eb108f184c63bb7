/*
 * Caches one EntityManagerFactory per tenant and data source pair and returns a new EntityManager
 * from it on each lookup. On a cache miss, it resolves a DataSource and its type, uses the first
 * building strategy that accepts them, and stores the result under the key "tenant_dataSource".
 * clearCache removes that entry and closes it. notifyCacheRefresh only publishes the pair on a
 * Redis topic.
 */
package com.torvevio.nebula.europa.database.local.service.internal;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.datasource.service.internal.AppDataSourceCacheProvider;
import com.torvevio.nebula.europa.database.local.entity.DataSourceEntity;
import com.torvevio.nebula.europa.database.local.repository.DataSourceRepository;
import com.torvevio.nebula.europa.database.sdk.service.CacheEntityManangerService;
import com.torvevio.nebula.europa.database.sdk.service.DatabaseSourceService;
import com.torvevio.nebula.europa.database.sdk.strategy.EntityManagerBuildingStrategy;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.redisson.api.RedissonClient;
import org.redisson.api.RTopic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 针对不同的系统租户和数据源，
 * 构造对应的EntityManagerFactory，
 * 并缓存起来
 */
@Service
public class CacheEntityManangerServiceImpl implements CacheEntityManangerService {

    /**
     * 实体管理器生成类的处理类集合
     */
    @Autowired
    private Set<EntityManagerBuildingStrategy> entityManangerBuildingStraties;
    /**
     * 数据库资源仓储操作对象
     */
    @Autowired
    private DataSourceRepository dataSourceRepository;
    /**
     * 用于根据当前租户编号查找对应的数据源
     */
    @Autowired
    private AppDataSourceCacheProvider appDataSourceCacheProvider;
    /**
     * 此项目自身的数据库服务类
     */
    @Autowired
    private DatabaseSourceService databaseSourceService;
    /**
     * 缓存数据库连接信息
     */
    private Map<String, EntityManagerFactory> cache = Maps.newConcurrentMap();
    /**
     * Redis服务客户端
     */
    @Autowired
    private RedissonClient redisson;

    @Override
    public void notifyCacheRefresh(String tenantCode, String dataSourceCode) {
        // Blank input is ignored without publishing anything.
        if (StringUtils.isAnyBlank(tenantCode, dataSourceCode)) {
            return;
        }

        RTopic topic = redisson.getTopic("_EUROPAINFO_ENTITY_MANAGER_NOTIFY");
        // For "t1" and "ds1" this publishes "t1|ds1"; the separator is a pipe, while cache keys
        // use an underscore.
        topic.publish(StringUtils.join(tenantCode, "|", dataSourceCode));
    }

    @Override
    public void clearCache(String tenantCode, String dataSourceCode) {
        // In commons-lang3, null raises NullPointerException and blank raises
        // IllegalArgumentException.
        Validate.notBlank(tenantCode, "清理数据视图个性样式缓存时，二级租户信息必须传入!!");
        Validate.notBlank(dataSourceCode, "清理数据视图个性样式缓存时，数据源业务编号信息必须传入!!");
        // "t1" and "ds1" give "t1_ds1", which must match the key built in
        // findByTenantCodeAndDataSourceCode.
        String key = StringUtils.join(tenantCode, "_", dataSourceCode);
        EntityManagerFactory removedEntityManagerFactory = cache.remove(key);
        // A factory that is already closed is removed but not closed again.
        if (removedEntityManagerFactory != null && removedEntityManagerFactory.isOpen()) {
            removedEntityManagerFactory.close();
        }
    }

    public EntityManager findByTenantCodeAndDataSourceCode(String tenantCode, String dataSourceCode) {
        // Blank input returns null instead of throwing.
        if (StringUtils.isAnyBlank(tenantCode, dataSourceCode)) {
            return null;
        }
        String key = StringUtils.join(tenantCode, "_", dataSourceCode);
        EntityManagerFactory currentEntityManagerFactory = cache.get(key);
        // The concurrent map allows this unlocked read while other threads insert.
        if (currentEntityManagerFactory != null) {
            return currentEntityManagerFactory.createEntityManager();
        }
        //缓存里没有时才进入 synchronized 代码，进入后需要再从缓存里取一次，
        //如果此时已经取到，说明之前别的线程已经构建了，
        //这种情况下就不需要重复做出动作了
        synchronized (CacheEntityManangerService.class) {
            // The lock is class-wide, so first-time builds for different keys also wait on each
            // other. The body puts a non-null factory, so the recheck exits after one pass.
            while ((currentEntityManagerFactory = cache.get(key)) == null) {
                String dataSourceType = null;
                DataSource currentDataSource = null;
                //如果分配到的数据源为default，则直接找到系统本身数据库源，然后开始构建查询方法
                if (StringUtils.equalsAnyIgnoreCase(dataSourceCode, "default")) {
                    //根据当前租户编号找到系统本身的数据源
                    String appCode = TenantUtils.getTenantCode();
                    // For "default" (any case), the DataSource comes from TenantUtils' tenant
                    // code, not the tenantCode argument.
                    currentDataSource = appDataSourceCacheProvider.findDataSource(appCode);
                    dataSourceType = "MYSQL";
                } else {
                    //如果没有匹配，则找到数据库资源信息进行设置
                    currentDataSource = databaseSourceService.cacheByCodeAndTenantCode(dataSourceCode, tenantCode);
                    // The DataSource and its stored entity are looked up separately, and a missing
                    // entity throws even when a DataSource was found.
                    DataSourceEntity databaseSourceEntity = dataSourceRepository.findByCodeAndTenantCode(dataSourceCode, tenantCode);
                    Validate.notNull(databaseSourceEntity, "进行数据视图查询时，未找到匹配的数据源描述，请检查!!");
                    dataSourceType = databaseSourceEntity.getType();
                }
                // commons-lang3 Validate.notNull throws NullPointerException here, and nothing is
                // cached.
                Validate.notNull(currentDataSource, "进行数据视图执行时，未找到匹配的数据源设定，请检查数据视图的数据库源设定!!");

                EntityManagerBuildingStrategy matchedEntityManangerBuildingStrategy = null;
                // The first strategy accepting the source and type wins, so with several matches
                // the choice follows the injected set's iteration order.
                for (EntityManagerBuildingStrategy entityManangerBuildingStrategy : entityManangerBuildingStraties) {
                    if (entityManangerBuildingStrategy.canBuild(currentDataSource, dataSourceType)) {
                        matchedEntityManangerBuildingStrategy = entityManangerBuildingStrategy;
                        break;
                    }
                }
                Validate.notNull(matchedEntityManangerBuildingStrategy, "未找到任何匹配的查询管理器（entityManagerFactory/queryManagerFactory）");
                // A null result would make the ConcurrentHashMap put throw NullPointerException.
                currentEntityManagerFactory = matchedEntityManangerBuildingStrategy.build(currentDataSource);

                cache.put(key, currentEntityManagerFactory);
            }
        }
        Validate.notNull(currentEntityManagerFactory, "未成功创建任何查询管理器（entityManagerFactory/queryManagerFactory）");
        // Each call creates a separate EntityManager that the caller owns.
        return currentEntityManagerFactory.createEntityManager();
    }
}
