/*
 * Guava CacheLoader that builds a TenantInfoVo for a request domain from the tenant repository,
 * and keeps its own static map from each of a tenant's domains to that object. load always hands a
 * lookup task to NebulaToolkitService.async. Its success callback stores the result under every
 * domain the tenant owns, and either callback sets a done flag and notifies waiters, so load
 * returns a map hit at once or waits on the map's monitor. findDetailsByDomain copies tenant
 * fields, marks expired tenants inactive, picks the route strategy matching the bucket's center
 * type and attaches the named allocation strategy. refresh and refreshAll evict entries from this
 * static map only.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.service.async.AsyncTaskRunnable;
import com.torvevio.nebula.gateway.local.entity.BucketInfo;
import com.torvevio.nebula.gateway.local.entity.TenantDomain;
import com.torvevio.nebula.gateway.local.entity.TenantInfo;
import com.torvevio.nebula.gateway.local.repository.TenantInfoRepository;
import com.torvevio.nebula.gateway.sdk.strategy.RouteAllocationRuleStrategy;
import com.torvevio.nebula.gateway.sdk.strategy.TenantRouteStrategy;
import com.torvevio.nebula.gateway.sdk.vo.MicroServiceVo;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;
import com.google.common.cache.CacheLoader;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 租户信息缓存加载器
 */
@Service
public class TenantInfoCacheLoader extends CacheLoader<String, TenantInfoVo> {

    private static final Logger log = LoggerFactory.getLogger(TenantInfoCacheLoader.class);

    /**
     * Shared by every instance and thread, it also serves as the monitor that load waits on and
     * the callbacks notify. It must be mutated in place and never replaced.
     */
    private static volatile Map<String, TenantInfoVo> currentTenantInfoMap = Maps.newConcurrentMap();

    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    @Autowired
    private TenantInfoRepository tenantInfoRepository;

    @Autowired
    private RouteAllocationRuleStrategyService routeAllocationRuleStrategyService;

    @Autowired
    private List<TenantRouteStrategy<? extends MicroServiceVo>> tenantRouteStrategies;

    private static final Logger LOGGER = LoggerFactory.getLogger(TenantInfoCacheLoader.class);

    /**
     * Starts an async lookup, then returns the cached value at once on a hit, or blocks until this
     * lookup finishes.
     */
    @Override
    public TenantInfoVo load(final String domain) throws Exception {
        // A one-element array lets the anonymous task set a flag that the waiting thread can see.
        // It is written in the callbacks and read in the wait loop, both while holding the map's
        // monitor.
        final boolean[] done = new boolean[1];
        nebulaToolkitService.async(new AsyncTaskRunnable<TenantInfoVo>() {
            // On failure nothing is stored. Setting done still releases the waiting load, which
            // then returns null unless another task has cached the domain in the meantime.
            public void error(Throwable tr) {
                log.error(tr.getMessage(), tr);
                synchronized (currentTenantInfoMap) {
                    done[0] = true;
                    currentTenantInfoMap.notifyAll();
                }
            }

            @Override
            public TenantInfoVo run() {
                TenantInfoVo currentTenantInfoVo = TenantInfoCacheLoader.this.findDetailsByDomain(domain);
                if (currentTenantInfoVo == null) {
                    LOGGER.debug("没有找到域名：{} 的路由配置信息，请检查!", domain);
                }
                return currentTenantInfoVo;
            }

            @Override
            public void success(TenantInfoVo currentTenantAppInfo) {
                // A null result, from a blank domain or no tenant row, is not cached, so the next
                // load repeats the repository lookup. Otherwise the value goes under every listed
                // domain; if the requested domain is not in that list, load still returns null.
                if (currentTenantAppInfo != null) {
                    List<String> tenantDomains = currentTenantAppInfo.getTenantDomains();
                    if (!CollectionUtils.isEmpty(tenantDomains)) {
                        for (String tenantDomain : tenantDomains) {
                            currentTenantInfoMap.put(tenantDomain, currentTenantAppInfo);
                        }
                    }
                }

                // The puts above happen before this block, so a waiter woken here sees the stored
                // entry.
                synchronized (currentTenantInfoMap) {
                    done[0] = true;
                    currentTenantInfoMap.notifyAll();
                }
            }
        });

        // A domain already in the map is returned without waiting, while the task just started
        // will overwrite its entry in the background.
        if (currentTenantInfoMap.get(domain) != null) {
            return currentTenantInfoMap.get(domain);
        }
        synchronized (currentTenantInfoMap) {
            // Every task notifies the same monitor, so the loop re-checks after each wakeup. It
            // exits once this call's task is done or some task has stored the domain.
            while (!done[0] && currentTenantInfoMap.get(domain) == null) {
                currentTenantInfoMap.wait();
            }
        }
        return currentTenantInfoMap.get(domain);
    }

    private TenantInfoVo findDetailsByDomain(String domain) {
        if (StringUtils.isBlank(domain)) {
            return null;
        }

        TenantInfo tenantInfoItem = this.tenantInfoRepository.findDetailsByDomain(domain);
        if (tenantInfoItem == null) {
            return null;
        }

        log.info("tenant for domain[{}] cache checking: [{}]......", domain, tenantInfoItem.getTenantCode());

        TenantInfoVo cTenantInfo = new TenantInfoVo();
        cTenantInfo.setTenantCode(tenantInfoItem.getTenantCode());
        cTenantInfo.setTenantName(tenantInfoItem.getTenantName());

        List<String> tenantDomainValues = Lists.newArrayList();
        cTenantInfo.setTenantDomains(tenantDomainValues);

        cTenantInfo.setState(tenantInfoItem.getState());
        // An active tenant whose expire time has passed, for example yesterday, comes out with
        // state false. An inactive tenant stays inactive whatever its expire time. Active tenants
        // need a non-null expire time.
        if (tenantInfoItem.getState()) {
            boolean after = tenantInfoItem.getExpireTime().after(new Date());
            if (!after) {
                cTenantInfo.setState(false);
                log.warn("The domain name [{}] has expired. Please check the database configuration.[{}]....", domain, tenantInfoItem.getTenantCode());
            }
        }

        BucketInfo currentBucketInfo = tenantInfoItem.getBucketInfo();
        // The center type is copied only when a bucket exists and its type is not blank.
        if (currentBucketInfo != null && StringUtils.isNotBlank(currentBucketInfo.getCenterType())) {
            cTenantInfo.setCenterType(currentBucketInfo.getCenterType());
        }

        List<TenantDomain> tenantDomains = tenantInfoItem.getTenantDomains();
        if (!CollectionUtils.isEmpty(tenantDomains)) {
            for (TenantDomain tenantDomain : tenantDomains) {
                if (tenantDomain != null && StringUtils.isNotBlank(tenantDomain.getDomain())) {
                    tenantDomainValues.add(tenantDomain.getDomain());
                }
            }
        }

        // Every tenant that reaches this point needs a bucket, since its center type and route
        // allocation type are read directly from it.
        BucketInfo bucketInfo = tenantInfoItem.getBucketInfo();
        String centerType = bucketInfo.getCenterType();
        TenantRouteStrategy<? extends MicroServiceVo> selectedTenantRouteStrategy = null;
        // There is no break, so when several strategies share a type the last one in list order
        // wins. If none matches, Validate.notNull throws NullPointerException with the message
        // below.
        for (TenantRouteStrategy<? extends MicroServiceVo> tenantRouteStrategy : tenantRouteStrategies) {
            if (StringUtils.equals(tenantRouteStrategy.type(), centerType)) {
                selectedTenantRouteStrategy = tenantRouteStrategy;
            }
        }
        Validate.notNull(selectedTenantRouteStrategy, "未发现指定的租户路由策略，请检查:[%s]", centerType);
        MicroServiceVo microServiceVo = selectedTenantRouteStrategy.buildMicroServiceByTenantInfo(tenantInfoItem.getTenantCode());
        Validate.notNull(microServiceVo, "未完成租户【%s】的路由信息配置（很可能资源桶已被禁用），请检查!!", tenantInfoItem.getTenantCode());

        String routeAllocationType = bucketInfo.getRouteAllocationType();
        // An unknown allocation type name resolves to the default strategy, and that service logs
        // a warning.
        RouteAllocationRuleStrategy routeAllocation = routeAllocationRuleStrategyService.getRouteAllocationRuleStrategy(routeAllocationType);
        microServiceVo.setRouteAllocationType(routeAllocation);

        cTenantInfo.setMicroService(microServiceVo);
        return cTenantInfo;
    }

    public void refresh(String tenantCode) {
        // Removing a tenant's domains makes the next load for each of them wait for a fresh
        // lookup. A blank code, a missing tenant or a tenant without domains leaves the map
        // unchanged.
        if (StringUtils.isBlank(tenantCode)) {
            return;
        }
        TenantInfo tenantInfo = this.tenantInfoRepository.findDetailsByTenantCode(tenantCode);
        if (tenantInfo == null) {
            return;
        }
        List<TenantDomain> tenantDomains = tenantInfo.getTenantDomains();
        if (CollectionUtils.isEmpty(tenantDomains)) {
            return;
        }
        for (TenantDomain tenantDomain : tenantDomains) {
            currentTenantInfoMap.remove(tenantDomain.getDomain());
        }
    }

    public void refreshAll() {
        LOGGER.info("数据已清理=======");
        // Every domain is dropped, so each domain's next load blocks until its task finishes.
        currentTenantInfoMap.clear();
    }
}
