/*
 * Keeps an in-memory cache of per-tenant concurrency limits for this gateway, rebuilt from the
 * database on each refresh call. refresh first derives a total capacity for each bucket and app
 * type from its boot nodes. It then takes LOCK_OBJECT and builds two new maps: one Semaphore per
 * tenant and app type, sized by the tenant's share of its bucket's total weight, and one total
 * weight per bucket. Both maps replace the old ones whole. Readers that see isRefreshing set wait
 * on LOCK_OBJECT until notifyAll signals the end of the refresh.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.gateway.local.entity.BucketBoot;
import com.torvevio.nebula.gateway.local.entity.BucketInfo;
import com.torvevio.nebula.gateway.local.entity.GatewayInfo;
import com.torvevio.nebula.gateway.local.entity.TenantInfo;
import com.torvevio.nebula.gateway.local.repository.BucketBootRepository;
import com.torvevio.nebula.gateway.local.repository.GatewayInfoRepository;
import com.torvevio.nebula.gateway.local.repository.TenantDomainRepository;
import com.torvevio.nebula.gateway.local.repository.TenantInfoRepository;
import com.torvevio.nebula.gateway.sdk.service.TenantInfoFlowService;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;

public class TenantInfoFlowServiceImpl implements TenantInfoFlowService{

    private static final Logger log = LoggerFactory.getLogger(TenantInfoFlowServiceImpl.class);

    /**
     * Shared monitor that serializes refreshes and that waiting readers block on; because it is
     * static, every instance loaded by the same class loader shares it.
     */
    public static final Object LOCK_OBJECT = new Object();
    /**
     * 默认单个resource每个服务上的最大并发数
     */
    private static final int DEFAULT_PRENODE_MAX_CONCURRENT = 20000;
    @Value("${gateway.code}")
    private String gatewayCode;
    @Autowired
    private TenantInfoRepository tenantInfoRepository;
    @Autowired
    private TenantDomainRepository tenantDomainRepository;
    @Autowired
    private GatewayInfoRepository gatewayInfoRepository;
    @Autowired
    private BucketBootRepository bucketBootRepository;
    //租户最大并发设置
    private static volatile Map<String, Semaphore> tenantConcurrentMapping = Maps.newConcurrentMap();
    //租户总权重集合
    private static volatile Map<String, Integer> totalWeightCountMapping = Maps.newConcurrentMap();
    /**
     * 是否正在刷新缓存
     */
    private static volatile boolean isRefreshing = false;

    @Transactional
    @Override
    public void refresh() {
        // Without a GatewayInfo row for the configured gateway.code, refresh returns early and the
        // existing caches stay unchanged.
        GatewayInfo gatewayInfo = gatewayInfoRepository.findByGatewayCode(gatewayCode);
        if(gatewayInfo == null){
            log.error("发现数据库中当前网关状态不正确，不能进行限流控制刷新，请检查!!");
            return;
        }
        List<BucketInfo> bucketInfos = gatewayInfo.getBucketInfos();
        // Only buckets whose expire flag is false take part; an empty result also ends the refresh
        // without touching the caches.
        bucketInfos = bucketInfos.stream().filter(item -> item.getExpire() == false ).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(bucketInfos)){
            log.error("发现数据库中当前网关，没有设定任何有效的（expire = false）资源桶信息，不能进行限流控制刷新，请检查!!");
            return;
        }
        Map<String,Integer> bucketBootNodeMapping = Maps.newHashMap();
        for (BucketInfo bucketInfo : bucketInfos) {
            List<BucketBoot> bucketBoots = bucketBootRepository.findDetailsByBucketInfo(bucketInfo.getId());
            if(CollectionUtils.isEmpty(bucketBoots)){
                continue;
            }
            //将集合根据appType进行分组
            String bucketCode = bucketInfo.getBucketCode();
            Map<Integer, List<BucketBoot>>  apptypeGroups = bucketBoots.stream().collect(Collectors.groupingBy(BucketBoot::getAppType));
            if(CollectionUtils.isEmpty(apptypeGroups)){
                continue;
            }
            for(Map.Entry<Integer, List<BucketBoot>> groupItem : apptypeGroups.entrySet()){
                Integer appType = groupItem.getKey();
                List<BucketBoot> bucketBootList = groupItem.getValue();
                String key = bucketCode + appType;
                // Capacity per bucket and app type is the boot-node count times 20000, keyed by
                // bucketCode followed by appType; for example, bucket B with three nodes of
                // appType 1 gives B1 = 60000.
                Integer value = bucketBootList.size() * DEFAULT_PRENODE_MAX_CONCURRENT;
                bucketBootNodeMapping.put(key,value);
            }
        }
        // The capacity map is computed before the lock is taken; only the tenant reads and the
        // swap happen while isRefreshing is set.
        synchronized (LOCK_OBJECT){
            //重新同步缓存
            isRefreshing = true;
            try {
                log.info("tenant flow controll cache refreshing......");
                Set<TenantInfo> tenantInfos = tenantInfoRepository.findByGatewayCode(gatewayCode);
                // Both caches are rebuilt into new maps and then swapped in; with no tenants they
                // become empty and lookups return null.
                Map<String, Semaphore> newConcurrentMapping = Maps.newConcurrentMap();
                Map<String, Integer> newTotalWeightCountMapping = Maps.newConcurrentMap();
                if (CollectionUtils.isEmpty(tenantInfos)){
                    tenantConcurrentMapping = newConcurrentMapping;
                    totalWeightCountMapping = newTotalWeightCountMapping;
                    return;
                }
                //租户权重设置
                Map<String, List<TenantInfo>> tenantInfoGroups = tenantInfos.stream().collect(Collectors.groupingBy(item -> item.getBucketInfo().getBucketCode()));
                for(String bucketCode : tenantInfoGroups.keySet()){
                    List<TenantInfo>tenantInfoItems = tenantInfoGroups.get(bucketCode);
                    if (CollectionUtils.isEmpty(tenantInfoItems)){
                        continue;
                    }
                    // A tenant with no weight counts as 5, so a bucket with tenants weighted 2,
                    // null and 3 has a total weight of 10.
                    int totalWeightCount = tenantInfoItems.stream().mapToInt(item -> (item.getWeight() == null ? 5 : item.getWeight())).sum();
                    newTotalWeightCountMapping.put(bucketCode,totalWeightCount);
                }
                // When two tenant rows share a tenantCode, the merge function keeps the first
                // weight seen.
                Map<String, Integer> tenantWeightMapping = tenantInfos.stream().collect(Collectors.toMap(TenantInfo::getTenantCode, item -> (item.getWeight() == null ? 5 : item.getWeight()), (n, o1) -> n));
                for (BucketInfo bucketInfo : bucketInfos) {
                    // Each row is read by position as appType, bucketCode and tenantCode; a row
                    // missing any of these, or with no matching capacity or tenant weight, is
                    // skipped and gets no semaphore.
                    Object[][] tenantDomainObjects = tenantDomainRepository.findByBucketInfo(bucketInfo.getId());
                    if(tenantDomainObjects == null || tenantDomainObjects.length == 0){
                        log.error("未发现任何有效用户下，有效的域名信息，请检查!!");
                        continue;
                    }
                    for (Object[] tenantDomainObjectItems : tenantDomainObjects) {
                        Integer appType = tenantDomainObjectItems[0] == null? null : (Integer) tenantDomainObjectItems[0];
                        String bucketCode = tenantDomainObjectItems[1] == null? null : tenantDomainObjectItems[1].toString();
                        String tenantCode = tenantDomainObjectItems[2] == null? null : tenantDomainObjectItems[2].toString();
                        if(appType == null || StringUtils.isBlank(bucketCode) || StringUtils.isBlank(tenantCode)){
                            log.error("在进行资源桶分组、租户分组、应用类型分组时，发现为null的维度："+appType + "|" + bucketCode + "|" + tenantCode);
                            continue;
                        }
                        Integer totalConcurrent = bucketBootNodeMapping.get(bucketCode + appType);
                        if(totalConcurrent == null){
                            continue;
                        }
                        Integer tenantWeight = tenantWeightMapping.get(tenantCode);
                        if(tenantWeight == null){
                            continue;
                        }
                        String key = tenantCode + appType;
                        Integer totalWeightCount = newTotalWeightCountMapping.get(bucketCode);
                        totalWeightCount = totalWeightCount == null? 1 :  totalWeightCount;
                        // Integer division gives the tenant's share: capacity 60000, weight 2 and
                        // bucket total 10 give 12000 permits, and weight 0 gives 0 before the step
                        // below.
                        Integer maxConcurrent = (totalConcurrent * tenantWeight) / totalWeightCount;
                        //排除maxConcurrent为0的情况
                        maxConcurrent = (maxConcurrent == 0 ? 1 : maxConcurrent);
                        Semaphore value = new Semaphore(maxConcurrent);
                        log.info(""+tenantCode + " - apptype:" + appType + " max concurrent number = "+ maxConcurrent);
                        // A later row with the same tenantCode and appType replaces the semaphore
                        // stored earlier.
                        newConcurrentMapping.put(key,value);
                    }
                }
                // Assigning the new maps to the volatile fields makes them visible to readers in
                // one step; semaphores handed out earlier keep their own permits but are no longer
                // in the cache.
                tenantConcurrentMapping = newConcurrentMapping;
                totalWeightCountMapping = newTotalWeightCountMapping;
            }finally {
                //刷新结束
                isRefreshing = false;
                //通知所有等待的线程，刷新已经结束
                LOCK_OBJECT.notifyAll();
            }
        }
    }

    /**
     * Reads the flag without locking, so the value can change right after it is returned.
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * Checks the flag first so the usual case takes no lock; during a refresh it waits on
     * LOCK_OBJECT and rechecks the flag after each wakeup.
     */
    private void syncRefreshing() throws InterruptedException {
        if(isRefreshing){
            synchronized (LOCK_OBJECT){
                while (isRefreshing){
                    LOCK_OBJECT.wait();
                }
            }
        }
    }

    @Override
    public Semaphore findByTenantCode(String tenantCode,Integer appType) {
        // A blank tenantCode or a null appType returns null without waiting for a refresh.
        if(StringUtils.isBlank(tenantCode) || appType == null){
            return null;
        }
        try{
            syncRefreshing();
        } catch (InterruptedException e) {
            log.error(e.getMessage(), e);
            // On interrupt, the interrupt status is restored and null is returned, the same result
            // as a missing entry.
            Thread.currentThread().interrupt();
            return null;
        }
        String key = tenantCode + appType;
        // The key is tenantCode followed by appType, as refresh stored it; the returned Semaphore
        // is the shared cached instance, so acquiring from it affects every caller.
        return tenantConcurrentMapping.get(key);
    }

    /**
     * 根据 bucketCode 获取总权重
     */
    public Integer weightCount(String bucketCode){
        // A blank bucketCode and an unknown bucket both give 1, while an interrupted wait gives 0.
        if(StringUtils.isBlank(bucketCode)){
            return 1;
        }
        try{
            syncRefreshing();
        } catch (InterruptedException e) {
            log.error(e.getMessage(), e);
            Thread.currentThread().interrupt();
            return 0;
        }
        Integer totalWeightCount = totalWeightCountMapping.get(bucketCode);
        return totalWeightCount == null ? 1 :  totalWeightCount;
    }
    /**
     * 根据 tenantCode 和 appType 获取 租户app可用权重
     */
    public Integer weightCount(String tenantCode,Integer appType){
        // Reports the permits currently free on the tenant's semaphore, so the value drops as
        // callers acquire from it; with no semaphore the result is 0.
        Semaphore semaphore = findByTenantCode(tenantCode,appType);
        if(semaphore == null){
            return 0;
        }
        return semaphore.availablePermits();
    }
}
