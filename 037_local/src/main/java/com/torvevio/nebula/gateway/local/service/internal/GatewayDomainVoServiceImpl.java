/*
 * Builds and serves in-memory routing tables that map a domain name to a GatewayDomainVo for the
 * gateway named by the gateway.code property. refresh() loads the tenants and buckets assigned to
 * that gateway and sorts each tenant domain into an external or an internal table. mappingRoutes
 * then turns each entry into route nodes, taken from the bucket's Node.js nodes for external
 * domains or its Boot nodes for internal ones, in both cases only nodes of the same app type. The
 * two find methods read these tables, and wait on the shared lock object while isRefreshing is
 * set. refresh(String) delegates to the full rebuild only when the named bucket belongs to this
 * gateway.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.gateway.local.entity.BucketBoot;
import com.torvevio.nebula.gateway.local.entity.BucketInfo;
import com.torvevio.nebula.gateway.local.entity.BucketNodejs;
import com.torvevio.nebula.gateway.local.entity.GatewayInfo;
import com.torvevio.nebula.gateway.local.entity.TenantDomain;
import com.torvevio.nebula.gateway.local.entity.TenantInfo;
import com.torvevio.nebula.gateway.local.repository.BucketInfoRepository;
import com.torvevio.nebula.gateway.local.repository.TenantInfoRepository;
import com.torvevio.nebula.gateway.sdk.service.GatewayDomainVoService;
import com.torvevio.nebula.gateway.sdk.vo.GatewayDomainVo;
import com.torvevio.nebula.gateway.sdk.vo.GatewayRouteNodeVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;

public class GatewayDomainVoServiceImpl implements GatewayDomainVoService {

    private static final Logger log = LoggerFactory.getLogger(GatewayDomainVoServiceImpl.class);

    /**
     * 是否正在刷新
     */
    private volatile boolean isRefreshing = false;

    /**
     * 网关编号，用于过滤非本网关应该负责的节点
     */
    @Value("${gateway.code}")
    private String gatewayCode;

    @Autowired
    private BucketInfoRepository bucketInfoRepository;
    @Autowired
    private TenantInfoRepository tenantInfoRepository;

    /**
     * External domain to route. Volatile because refresh() replaces the whole reference instead of
     * editing the map, so a reader sees either the old table or the new one.
     */
    private volatile Map<String, GatewayDomainVo> externalRouteMapping = Maps.newConcurrentMap();

    /**
     * Same lifecycle as the external table, but filled from non-external tenant domains and the
     * buckets' Boot nodes.
     */
    private volatile Map<String, GatewayDomainVo> internalRouteMapping = Maps.newConcurrentMap();

    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * Entry point for a single bucket's change. It returns quietly if the bucket, its gateway, or
     * a matching gateway code is absent. When the bucket belongs to this gateway, it still
     * rebuilds every route, not just that bucket's routes.
     */
    public void refresh(String bucketCode) {
        log.info("gateway domain cache refresh ...... ");
        BucketInfo bucketInfo = bucketInfoRepository.findDetailsByBucketCode(bucketCode);
        if (bucketInfo == null) {
            return;
        }
        GatewayInfo gatewayInfo = bucketInfo.getGatewayInfo();
        if (gatewayInfo == null) {
            return;
        }

        // The local gatewayCode shadows the field; this.gatewayCode is the configured one, and
        // StringUtils.equals also treats two nulls as equal.
        String gatewayCode = gatewayInfo.getGatewayCode();
        if (!StringUtils.equals(gatewayCode, this.gatewayCode)) {
            log.info("收到BucketRouteNode.refresh事件，但是指定的资源桶{}并不由本网关{}负责，故忽略本次处理", bucketCode, this.gatewayCode);
            return;
        }

        this.refresh();
    }

    @Override
    public void refresh() {
        // With no tenants, or no buckets below, there is nothing to route, so both tables are
        // emptied in place and every lookup then returns null.
        Set<TenantInfo> tenants = tenantInfoRepository.findDetailsByGatewayCode(this.gatewayCode);
        if (CollectionUtils.isEmpty(tenants)) {
            this.externalRouteMapping.clear();
            this.internalRouteMapping.clear();
            log.info("未找到特定的网关{}中有任何服务的租户信息，本次网关路由刷新被忽略", this.gatewayCode);
            return;
        }

        Set<BucketInfo> bucketInfos = bucketInfoRepository.findDetailsByGatewayCode(this.gatewayCode);
        if (CollectionUtils.isEmpty(bucketInfos)) {
            this.externalRouteMapping.clear();
            this.internalRouteMapping.clear();
            return;
        }

        synchronized (LOCK_OBJECT) {
            // The flag is raised before the rebuild. New maps are built aside and swapped in
            // when complete, so no lookup ever reads half-empty maps.
            this.isRefreshing = true;

            Map<String, GatewayDomainVo> newExternalRouteMapping = Maps.newConcurrentMap();
            Map<String, GatewayDomainVo> newInternalRouteMapping = Maps.newConcurrentMap();

            try {
                log.info("gateway cache refreshing......");
                // Intermediate tables keyed by domain. A later tenant domain with the same domain
                // string replaces the earlier one, so which one wins depends on the iteration
                // order of the tenant set.
                Map<String, DomainMapping> intrnalMapping = Maps.newHashMap();
                Map<String, DomainMapping> externalMapping = Maps.newHashMap();
                for (TenantInfo tenant : tenants) {
                    List<TenantDomain> tenantDomains = tenant.getTenantDomains();
                    BucketInfo currentBucketInfo = tenant.getBucketInfo();
                    // Tenants with no domains or no bucket add nothing to either table.
                    if (CollectionUtils.isEmpty(tenantDomains) || currentBucketInfo == null) {
                        continue;
                    }
                    String currentBucketCode = currentBucketInfo.getBucketCode();
                    tenantDomains.stream().forEach(tenantDomainItem -> {
                        boolean external = tenantDomainItem.getExternal();
                        Integer appType = tenantDomainItem.getAppType();
                        String domain = tenantDomainItem.getDomain();
                        // Tenant code and name come from the domain's own tenant link, while the
                        // bucket code comes from the tenant of the loop.
                        String tenantCode = tenantDomainItem.getTenantInfo().getTenantCode();
                        String tenantName = tenantDomainItem.getTenantInfo().getTenantName();

                        if (external) {
                            externalMapping.put(domain, new DomainMapping(
                                currentBucketCode,
                                appType,
                                tenantCode,
                                tenantName
                            ));
                        } else {
                            intrnalMapping.put(domain, new DomainMapping(
                                currentBucketCode,
                                appType,
                                tenantCode,
                                tenantName
                            ));
                        }
                    });
                }
                // Indexes buckets by code for mappingRoutes; on duplicate codes the merge function
                // returns its first argument, so the bucket already in the map is kept.
                Map<String, BucketInfo> bucketInfoMapping = bucketInfos
                    .stream()
                    .collect(Collectors.toMap(BucketInfo::getBucketCode, v -> v, (n, o) -> n));
                if(!CollectionUtils.isEmpty(externalMapping)) {
                    externalMapping.entrySet().forEach(item -> this.mappingRoutes(true, item, bucketInfoMapping, newExternalRouteMapping));
                }
                if(!CollectionUtils.isEmpty(intrnalMapping)) {
                    intrnalMapping.entrySet().forEach(item -> this.mappingRoutes(false, item, bucketInfoMapping, newInternalRouteMapping));
                }
                // The references are swapped only after both new tables are complete; an exception
                // while building skips the swap and leaves the previous tables in place.
                this.externalRouteMapping = newExternalRouteMapping;
                this.internalRouteMapping = newInternalRouteMapping;
            } finally {
                // Clears the flag and wakes every waiting lookup even when the rebuild threw, so
                // readers are not left blocked.
                this.isRefreshing = false;
                LOCK_OBJECT.notifyAll();
            }
        }
    }

    /**
     * Turns one domain entry into a GatewayDomainVo and stores it in routeMapping. Candidate nodes
     * are those of the domain's bucket whose appType equals the domain's appType. If none match,
     * nothing is stored, and a lookup of that domain returns null.
     */
    private void mappingRoutes(
        boolean external,
        Map.Entry<String, DomainMapping> item,
        Map<String, BucketInfo> bucketInfoMapping,
        Map<String, GatewayDomainVo> routeMapping) {
        String domain = item.getKey();
        DomainMapping domainMapping = item.getValue();
        int appType = domainMapping.getAppType().intValue();
        BucketInfo bucketInfoItem = bucketInfoMapping.get(domainMapping.getBucketInfoCode());
        Set<BucketNodejs> bucketNodejss = bucketInfoItem.getBucketNodejss();
        Set<BucketBoot> bucketBoots = bucketInfoItem.getBucketBoots();
        GatewayDomainVo gatewayDomainVo = new GatewayDomainVo();
        gatewayDomainVo.setAppType(appType);
        gatewayDomainVo.setDomain(domain);
        gatewayDomainVo.setExternal(external);
        gatewayDomainVo.setTenantCode(domainMapping.getTenantCode());
        gatewayDomainVo.setTenantName(domainMapping.getTenantName());
        if (external) {
            // For a domain with appType 2 whose bucket has Node.js nodes of appType 1 and 2, only
            // the appType-2 node is kept.
            List<BucketNodejs> bucketNodejssforAppType = bucketNodejss.stream().filter(i -> i.getAppType() == appType).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(bucketNodejssforAppType)) {
                return;
            }
            List<GatewayRouteNodeVo> gatewayRouteNodes = Lists.newArrayList();
            for (BucketNodejs bucketNodejsItem : bucketNodejssforAppType) {
                GatewayRouteNodeVo gatewayRouteNodeVo = new GatewayRouteNodeVo();
                gatewayRouteNodeVo.setIp(bucketNodejsItem.getIp());
                gatewayRouteNodeVo.setPort(bucketNodejsItem.getPort());
                // A blank protocol defaults to http and a blank group to default, so every node
                // lands in some named group.
                gatewayRouteNodeVo.setAgreement(StringUtils.isBlank(bucketNodejsItem.getAgreement()) ? "http" : bucketNodejsItem.getAgreement());
                gatewayRouteNodeVo.setGroupCode(StringUtils.isBlank(bucketNodejsItem.getGroupCode()) ? "default" : bucketNodejsItem.getGroupCode());
                gatewayRouteNodes.add(gatewayRouteNodeVo);
            }
            if(CollectionUtils.isEmpty(gatewayRouteNodes)) {
                gatewayDomainVo.setGatewayRouteNodes(null);
            } else {
                // Nodes are grouped by group code: node A with group g1 and node B with a blank
                // group give {g1:[A], default:[B]}.
                gatewayDomainVo.setGatewayRouteNodes(gatewayRouteNodes.stream().collect(Collectors.groupingBy(GatewayRouteNodeVo::getGroupCode)));
            }
            routeMapping.put(domain, gatewayDomainVo);
        } else {
            // Internal domains draw their nodes from the bucket's Boot nodes; the filtering,
            // defaults and grouping match the external branch.
            List<BucketBoot> bucketBootsforAppType = bucketBoots.stream().filter(i -> i.getAppType() == appType).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(bucketBootsforAppType)) {
                return;
            }
            List<GatewayRouteNodeVo> gatewayRouteNodes = Lists.newArrayList();
            for (BucketBoot bucketBootItem : bucketBootsforAppType) {
                GatewayRouteNodeVo gatewayRouteNodeVo = new GatewayRouteNodeVo();
                gatewayRouteNodeVo.setIp(bucketBootItem.getIp());
                gatewayRouteNodeVo.setPort(bucketBootItem.getPort());
                gatewayRouteNodeVo.setAgreement(StringUtils.isBlank(bucketBootItem.getAgreement()) ? "http" : bucketBootItem.getAgreement());
                gatewayRouteNodeVo.setGroupCode(StringUtils.isBlank(bucketBootItem.getGroupCode()) ? "default" : bucketBootItem.getGroupCode());
                gatewayRouteNodes.add(gatewayRouteNodeVo);
            }
            if(CollectionUtils.isEmpty(gatewayRouteNodes)) {
                gatewayDomainVo.setGatewayRouteNodes(null);
            } else {
                gatewayDomainVo.setGatewayRouteNodes(gatewayRouteNodes.stream().collect(Collectors.groupingBy(GatewayRouteNodeVo::getGroupCode)));
            }
            routeMapping.put(domain, gatewayDomainVo);
        }
    }

    /**
     * Returns null for a blank domain. The unlocked flag check skips the lock in the common case.
     * While a refresh runs, the caller waits on the lock object until refresh() clears the flag
     * and calls notifyAll, then reads the current external table.
     */
    @Override
    public GatewayDomainVo findByExternalDomain(String domain) {
        if(StringUtils.isBlank(domain)) {
            return null;
        }
        if(this.isRefreshing()) {
            synchronized (LOCK_OBJECT) {
                while (this.isRefreshing()) {
                    try {
                        LOCK_OBJECT.wait();
                    } catch (InterruptedException e) {
                        // On interrupt, the interrupt status is restored and null is returned, so
                        // the caller sees no route for the domain.
                        Thread.currentThread().interrupt();
                        log.error(e.getMessage(), e);
                        return null;
                    }
                }
            }
        }
        return externalRouteMapping.get(domain);
    }

    /**
     * Same wait-then-read rules as findByExternalDomain, applied to the internal table.
     */
    @Override
    public GatewayDomainVo findByInternalDomain(String domain) {
        if(StringUtils.isBlank(domain)) {
            return null;
        }
        if(this.isRefreshing()) {
            synchronized (LOCK_OBJECT) {
                while (this.isRefreshing()) {
                    try {
                        LOCK_OBJECT.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        log.error(e.getMessage(), e);
                        return null;
                    }
                }
            }
        }
        return internalRouteMapping.get(domain);
    }

    /**
     * Per-domain value collected during refresh(): the bucket code that links the domain to its
     * nodes, plus the app type and tenant details copied into the result.
     */
    @Data
    @ToString
    private class DomainMapping {
        private String bucketInfoCode;
        private Integer appType;
        private String tenantCode;
        private String tenantName;

        public DomainMapping(String bucketInfoCode, Integer appType, String tenantCode, String tenantName) {
            this.bucketInfoCode = bucketInfoCode;
            this.appType = appType;
            this.tenantCode = tenantCode;
            this.tenantName = tenantName;
        }
    }
}
