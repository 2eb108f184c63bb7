/*
 * Keeps each tenant's data source definitions in the repository and hands validation, connection
 * checks and pool building to whichever injected strategy matches a definition. create encodes the
 * password before validating and saving, while update encodes it only when it differs from the
 * stored value. Most lookups use the tenant from TenantUtils, but cacheByCodeAndTenantCode takes
 * the tenant as an argument. That method builds a Druid pool on the first request for a tenant and
 * code, proves it by opening one connection, and keeps it in the concurrent map. update closes and
 * drops the cached pool for its key, and update, disable and enable each notify the cache manager
 * service to refresh that tenant and code.
 */
package com.torvevio.nebula.europa.database.local.service.internal;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.database.local.entity.DataSourceEntity;
import com.torvevio.nebula.europa.database.local.repository.DataSourceRepository;
import com.torvevio.nebula.europa.database.sdk.service.CacheEntityManangerService;
import com.torvevio.nebula.europa.database.sdk.service.DatabaseSourceService;
import com.torvevio.nebula.europa.database.sdk.strategy.DataSourceValidateAndBuildStrategy;
import com.torvevio.nebula.europa.database.sdk.vo.DataSourceVo;
import com.torvevio.nebula.security.sdk.password.Aes2PasswordEncoder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 数据源定义 service 实现类
 */
@Service("DatabaseSourceServiceImpl")
public class DatabaseSourceServiceImpl implements DatabaseSourceService {

    /**
     * Encodes plaintext passwords, so the repository holds the encoded form, and that form is what
     * update later compares against.
     */
    @Autowired
    private Aes2PasswordEncoder passwordEncoder;

    /**
     * Told which tenant and code changed after each state-changing save in update, disable and
     * enable.
     */
    @Autowired
    private CacheEntityManangerService cacheEntityManangerService;

    @Autowired
    private DataSourceRepository dataSourceRepository;

    /**
     * Candidate strategies; the matching loop asks every one, so if several match, the last in the
     * set's iteration order is used.
     */
    @Autowired
    private Set<DataSourceValidateAndBuildStrategy> dataSourceValidateAndBuildStraties;

    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    /**
     * 数据源缓存，key 为 租户编码_数据源编码
     */
    private Map<String, DataSource> dataSourceCache = Maps.newConcurrentMap();

    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseSourceServiceImpl.class);

    /**
     * Defaults the tenant when blank, rejects a code already used in that tenant, validates
     * through the matching strategy, then saves a copied entity.
     */
    @Transactional
    @Override
    public DataSourceVo create(DataSourceVo dataSource) {
        Validate.notNull(dataSource, "进行操作时，必须对数据源进行描述");
        String password = dataSource.getPassword();
        Validate.notBlank(password, "操作时，必须传入数据库密码");
        // Encoding happens before validate, so the strategy and the returned VO both carry the
        // encoded password, not the plaintext.
        dataSource.setPassword(passwordEncoder.encode(password));

        String tenantCode = dataSource.getTenantCode();
        // The resolved tenant is written back into the VO so that the duplicate check, the copied
        // entity and the returned VO all share it.
        if (StringUtils.isBlank(tenantCode)) {
            tenantCode = TenantUtils.getTenantCode();
            dataSource.setTenantCode(tenantCode);
        }
        String code = dataSource.getCode();
        DataSourceEntity oldDataSource = dataSourceRepository.findByCodeAndTenantCode(code, tenantCode);
        // Uniqueness is per tenant: code "orders" may exist once in tenant "t1" and again in
        // tenant "t2".
        Validate.isTrue(oldDataSource == null, "当前数据源名称已经存在，请重新填写!!");
        validate(dataSource);

        DataSourceEntity databaseSourceEntity = nebulaToolkitService.copyObjectByBlankList(dataSource, DataSourceEntity.class, LinkedHashSet.class, ArrayList.class);
        dataSourceRepository.save(databaseSourceEntity);

        return dataSource;
    }

    /**
     * Requires id, code and tenant, but the record is found by code and tenant only, and the id is
     * checked just for being non-blank.
     */
    @Transactional
    @Override
    public DataSourceVo update(DataSourceVo dataSource) {
        Validate.notNull(dataSource, "修改信息必须传入!!");
        String id = dataSource.getId();
        Validate.notBlank(id, "进行修改时，指定数据源的id信息必须传入!");
        String code = dataSource.getCode();
        Validate.notBlank(code, "编码信息必须传入!!");
        String tenantCode = dataSource.getTenantCode();
        Validate.notBlank(tenantCode, "数据源的二级租户信息必须传入!!");

        DataSourceEntity current = dataSourceRepository.findByCodeAndTenantCode(code, tenantCode);
        Validate.notNull(current, "没有查到当前编码对应的数据库信息!!");
        // Only a disabled record (tstatus 0, as set by disable) may be changed; enable sets 1,
        // which blocks updates.
        Validate.isTrue(current.getTstatus() == 0, "只有数据源状态禁用的情况下，才能进行修改!!");
        current.setAddress(dataSource.getAddress());
        current.setDbName(dataSource.getDbName());
        current.setUserName(dataSource.getUserName());
        // 如果传入的密码与当前数据库存在密码不一致的情况下，对传入的密码进行加密
        String password = dataSource.getPassword();
        Validate.notBlank(password, "操作时，必须传入数据库密码");
        // An incoming value equal to the stored encoded string is kept as is; any other value is
        // taken as new plaintext and encoded, e.g. "abc" becomes its encoded form.
        if (!current.getPassword().equals(password)) {
            current.setPassword(passwordEncoder.encode(dataSource.getPassword()));
        }
        current.setPort(dataSource.getPort());
        current.setUrlParams(dataSource.getUrlParams());
        // Status comes from the input, so a single update may also re-enable the record.
        current.setTstatus(dataSource.getTstatus());

        // Validation runs on a VO copied from the merged entity, so the strategy sees stored
        // values for every field this method does not overwrite.
        DataSourceVo currentDatabaseSourceVo = nebulaToolkitService.copyObjectByBlankList(current, DataSourceVo.class, LinkedHashSet.class, ArrayList.class);
        validate(currentDatabaseSourceVo);
        dataSourceRepository.save(current);
        // the connection settings changed: the pool built from the old ones is not used again
        DataSource oldCachedDataSource = dataSourceCache.remove(StringUtils.join(tenantCode, "_", code));
        // instanceof is false when nothing was cached under the key, so a missing pool is skipped
        // rather than closed.
        if (oldCachedDataSource instanceof DruidDataSource) {
            ((DruidDataSource) oldCachedDataSource).close();
        }

        cacheEntityManangerService.notifyCacheRefresh(tenantCode, code);
        return currentDatabaseSourceVo;
    }

    /**
     * 对数据源进行校验
     */
    private void validate(DataSourceVo dataSource) {
        // Throws from the matcher when no strategy accepts the definition, so validate never works
        // on a null strategy.
        DataSourceValidateAndBuildStrategy matchedDataSourceValidateAndBuildStrategy =
                matchedDataSourceValidateAndBuildStrategy(dataSource);
        matchedDataSourceValidateAndBuildStrategy.validate(dataSource);
    }

    /**
     * {@inheritDoc}
     */
    @Transactional
    @Override
    public void disable(String dataSourceCode) {
        // The tenant comes from the current context, so only a source of the caller's tenant can
        // be disabled.
        String tenantCode = TenantUtils.getTenantCode();
        Validate.notBlank(dataSourceCode, "数据源名称必须传入!!");
        DataSourceEntity currentDataSource = dataSourceRepository.findByCodeAndTenantCode(dataSourceCode, tenantCode);
        Validate.notNull(currentDataSource, "未找到指定的数据源名称信息");
        // Status 0 is the state that update requires before it will edit a record.
        currentDataSource.setTstatus(0);
        dataSourceRepository.save(currentDataSource);
        cacheEntityManangerService.notifyCacheRefresh(tenantCode, dataSourceCode);
    }

    /**
     * {@inheritDoc}
     */
    @Transactional
    @Override
    public void enable(String dataSourceCode) {
        String tenantCode = TenantUtils.getTenantCode();
        Validate.notBlank(dataSourceCode, "数据源名称必须传入!!");
        DataSourceEntity currentDataSource = dataSourceRepository.findByCodeAndTenantCode(dataSourceCode, tenantCode);
        Validate.notNull(currentDataSource, "未找到指定的数据源名称信息");
        // Status 1 marks the source enabled, after which update rejects changes until disable is
        // called again.
        currentDataSource.setTstatus(1);
        dataSourceRepository.save(currentDataSource);
        cacheEntityManangerService.notifyCacheRefresh(tenantCode, dataSourceCode);
    }

    @Override
    public void checkConnection(String dataSourceCode) {
        // Checks the stored definition, with its encoded password, not a caller-supplied one;
        // nothing is saved or cached.
        String tenantCode = TenantUtils.getTenantCode();
        DataSourceEntity currentDatabaseSource = dataSourceRepository.findByCodeAndTenantCode(dataSourceCode, tenantCode);
        Validate.notNull(currentDatabaseSource, "未找到当前租户下的数据源信息，请检查");
        DataSourceVo currentDatabaseSourceVo = nebulaToolkitService.copyObjectByBlankList(currentDatabaseSource, DataSourceVo.class, LinkedHashSet.class, ArrayList.class);
        DataSourceValidateAndBuildStrategy matchedDataSourceValidateAndBuildStrategy = matchedDataSourceValidateAndBuildStrategy(currentDatabaseSourceVo);
        matchedDataSourceValidateAndBuildStrategy.checkConnection(currentDatabaseSourceVo);
    }

    /**
     * 获取匹配的数据源逻辑对象
     */
    private DataSourceValidateAndBuildStrategy matchedDataSourceValidateAndBuildStrategy(DataSourceVo databaseSource) {
        // The loop does not break on a match, so every strategy's matched method is called on each
        // lookup.
        DataSourceValidateAndBuildStrategy matchedDataSourceValidateAndBuildStrategy = null;
        for (DataSourceValidateAndBuildStrategy dataSourceValidateAndBuildStrategy : dataSourceValidateAndBuildStraties) {
            if (dataSourceValidateAndBuildStrategy.matched(databaseSource)) {
                matchedDataSourceValidateAndBuildStrategy = dataSourceValidateAndBuildStrategy;
            }
        }
        Validate.notNull(matchedDataSourceValidateAndBuildStrategy, "目前数据视图不支持特定的数据源类型!!");
        return matchedDataSourceValidateAndBuildStrategy;
    }

    /**
     * 根据当前租户获取到该租户下所有的数据源信息
     */
    @Override
    public List<DataSourceVo> findByCurrentTenantCode() {
        String tenantCode = TenantUtils.getTenantCode();
        List<DataSourceEntity> dataSources = dataSourceRepository.findByTenantCode(tenantCode);
        // An empty result gives null rather than an empty list, so callers must check for null.
        if (CollectionUtils.isEmpty(dataSources)) return null;
        Collection<DataSourceVo> dataSourceVos = nebulaToolkitService.copyCollectionByBlankList(
                dataSources, DataSourceEntity.class, DataSourceVo.class, LinkedHashSet.class, ArrayList.class);
        return Lists.newArrayList(dataSourceVos);
    }

    /**
     * 根据数据源编码与当前租户 code 进行查询，获取数据源详情
     *
     * @param code 数据源编码
     */
    @Override
    public DataSourceVo findDetailsByCodeAndCurrentTenantCode(String code) {
        // A blank code returns null without querying the repository.
        if (StringUtils.isBlank(code)) return null;
        String tenantCode = TenantUtils.getTenantCode();
        DataSourceEntity dataSource = dataSourceRepository.findByCodeAndTenantCode(code, tenantCode);
        if (dataSource == null) return null;
        return nebulaToolkitService.copyObjectByBlankList(dataSource, DataSourceVo.class, LinkedHashSet.class, ArrayList.class);
    }

    /**
     * 根据状态码与当前租户编码获取相应的数据源对象信息
     */
    @Override
    public List<DataSourceVo> findByTstatusAndCurrentTenantCode(Integer status) {
        // A null status returns null before any query; an empty result also returns null.
        if (status == null) return null;
        String tenantCode = TenantUtils.getTenantCode();
        List<DataSourceEntity> dataSources = dataSourceRepository.findByTstatusAndTenantCode(status, tenantCode);
        if (CollectionUtils.isEmpty(dataSources)) return null;
        Collection<DataSourceVo> dataSourceVos = nebulaToolkitService.copyCollectionByBlankList(
                dataSources, DataSourceEntity.class, DataSourceVo.class, LinkedHashSet.class, ArrayList.class);
        return Lists.newArrayList(dataSourceVos);
    }

    @Override
    public DataSource cacheByCodeAndTenantCode(String code, String tenantCode) {
        // Both values must be non-blank; unlike the other lookups, the tenant is given by the
        // caller.
        if (StringUtils.isAnyBlank(code, tenantCode)) {
            return null;
        }
        // Same key form that update removes, e.g. tenant "t1" and code "orders" give "t1_orders".
        String key = StringUtils.join(tenantCode, "_", code);
        DataSource dataSource = dataSourceCache.get(key);
        // A hit returns the cached pool without taking the lock or reading the repository.
        if (dataSource != null) {
            //说明缓存中已经有dataSource
            return dataSource;
        }
        DataSourceEntity dataSourceEntity = dataSourceRepository.findByCodeAndTenantCode(code, tenantCode);
        if (dataSourceEntity == null) {
            return null;
        }
        DataSourceVo dataSourceVo = nebulaToolkitService.copyObjectByBlankList(dataSourceEntity, DataSourceVo.class, LinkedHashSet.class, ArrayList.class);
        DataSourceValidateAndBuildStrategy matchedDataSourceValidateAndBuildStrategy = matchedDataSourceValidateAndBuildStrategy(dataSourceVo);
        DruidDataSource druidDataSource = null;
        // Building and probing run under a lock on the DatabaseSourceService class object, which
        // is shared by every instance in the class loader.
        synchronized (DatabaseSourceService.class) {
            druidDataSource = matchedDataSourceValidateAndBuildStrategy.buildDataSource(dataSourceVo);
            // tryGetConnection opens one real connection to prove the settings work;
            // try-with-resources returns it to the pool at once.
            try (DruidPooledConnection druidPooledConnection = druidDataSource.tryGetConnection()) {
                LOGGER.info("==== 数据源设定成功 ");
            } catch (SQLException sqlException) {
                // A failed probe closes the new pool and returns null with nothing cached, so the
                // next call tries the build again.
                LOGGER.error(sqlException.getMessage());
                druidDataSource.close();
                return null;
            }
            // Only a pool whose probe connection succeeded is stored under the key.
            dataSourceCache.put(key, druidDataSource);
        }
        return druidDataSource;
    }
}
