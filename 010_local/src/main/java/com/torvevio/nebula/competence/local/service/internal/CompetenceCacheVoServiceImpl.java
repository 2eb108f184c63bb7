/*
 * Looks up competences by code through a process-wide Guava cache keyed by tenant and code, and
 * falls back to the injected CompetenceCacheService on a miss. Resource lookups go straight to
 * that service without caching. Every instance shares the static cache, whose entries expire
 * thirty minutes after being written.
 */
package com.torvevio.nebula.competence.local.service.internal;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.local.service.CompetenceCacheService;
import com.torvevio.nebula.competence.sdk.service.CompetenceCacheVoService;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CompetenceCacheVoServiceImpl implements CompetenceCacheVoService {

    @Autowired(required = false)
    private CompetenceCacheService competenceCacheService;
    private static volatile Cache<String, CompetenceVo> cache = null;

    public CompetenceCacheVoServiceImpl() {
        // The cache is shared by all instances and created only once
        if (cache == null) {
            synchronized (CompetenceCacheVoServiceImpl.class) {
                // Double-checked under the class lock, with the field volatile, so concurrent
                // constructors build the cache once and every thread sees the finished object.
                while (cache == null) {
                    cache = CacheBuilder.newBuilder()
                            .initialCapacity(10000)
                            .expireAfterWrite(30, TimeUnit.MINUTES)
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
        // Cache entries are kept per tenant
        final String tenantCode = TenantUtils.getTenantCode();
        // Prefixing the tenant code's length keeps keys distinct when codes contain colons: tenant
        // "a:b" with code "c" gives "3:a:b:c", but tenant "a" with code "b:c" gives "1:a:b:c".
        final String cacheKey = StringUtils.join(new Object[]{
                StringUtils.length(tenantCode),
                tenantCode,
                competenceCode
        }, ':');
        CompetenceVo graph = cache.getIfPresent(cacheKey);
        if (graph != null) {
            return graph;
        }
        // Null results are not cached, so each lookup of an unknown code reaches the service
        // again.
        graph = competenceCacheService.findCacheByCompetenceCode(competenceCode);
        if (null == graph) {
            return null;
        }
        // The code is set to the requested code before the value is cached and returned; the id
        // stays the competence's own.
        graph.setCode(competenceCode);
        cache.put(cacheKey, graph);
        return graph;
    }

    @Override
    public Set<CompetenceVo> findByResource(String resource, Integer status) {
        // Results are not cached, so every call goes to the service.
        return competenceCacheService.findByResource(resource, status);
    }
}
