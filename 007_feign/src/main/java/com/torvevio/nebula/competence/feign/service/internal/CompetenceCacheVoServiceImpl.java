/*
 * Resolves a CompetenceVo by competence code for the current tenant. It checks a process-wide
 * Guava cache first and, on a miss, calls CompetenceVoFeign, then stores the converted result for
 * 30 minutes. The cache is static, so all instances share it, and keys combine tenant and code.
 * Resource lookups never reach the remote service.
 */
package com.torvevio.nebula.competence.feign.service.internal;

import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.feign.feign.CompetenceVoFeign;
import com.torvevio.nebula.competence.sdk.service.CompetenceCacheVoService;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Sets;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class CompetenceCacheVoServiceImpl implements CompetenceCacheVoService {

    @Autowired(required = false)
    private CompetenceVoFeign competenceVoFeign;
    /**
     * Static and volatile so the instance initializer below builds it once and every instance sees
     * the same cache.
     */
    private static volatile Cache<String, CompetenceVo> cache = null;

    {
        if (cache == null) {
            synchronized (CompetenceCacheVoServiceImpl.class) {
                while (cache == null) {
                    cache = CacheBuilder.newBuilder()
                            .initialCapacity(10000)
                            // 设置缓存写入后过期时间为30分钟
                            .expireAfterWrite(30, TimeUnit.MINUTES)
                            // 设置缓存最大容量为10W ，超出之后就会按照LRU最近最少使用算法来移出缓存项
                            .maximumSize(100000)
                            .build();
                }
            }
        }
    }

    @Override
    public CompetenceVo findCacheByCompetenceCode(String competenceCode) {
        if (StringUtils.isBlank(competenceCode)) {
            return null;
        }
        String tenantCode = TenantUtils.getTenantCode();
        // The tenant code's length is prefixed so keys stay distinct even when codes contain ':'.
        // For example, tenant "ab" and code "x" give "2:ab:x", and a null tenant gives "0::x".
        String cacheKey = StringUtils.join(new Object[]{StringUtils.length(tenantCode), tenantCode, competenceCode}, ':');

        CompetenceVo graph = cache.getIfPresent(cacheKey);
        if (graph != null) {
            return graph;
        }
        // A remote call happens only on a cache miss; a failed call surfaces as the fallback's
        // exception.
        ResponseModel responseModel = competenceVoFeign.findCacheByCompetenceCode(competenceCode);
        Assert.notNull(responseModel, "调用MDM菜单模块失败!");
        Assert.isTrue(responseModel.getSuccess(), responseModel.getMessage());
        // Empty data is not cached, so an unknown code triggers a remote call every time.
        if (Objects.isNull(responseModel.getData())){
            return null;
        }
        graph = JsonUtils.convert(responseModel.getData(), CompetenceVo.class);
        cache.put(cacheKey, graph);
        return graph;
    }

    @Override
    public Set<CompetenceVo> findByResource(String resource, Integer status) {
        // Returns a new empty set and ignores both arguments.
        return Sets.newHashSet();
    }

}
