/*
 * Serves competence lookups by code through a process-wide Guava cache keyed per tenant, and asks
 * CompetenceCacheService only on a cache miss. Entries expire five minutes after being written,
 * and the cache holds at most 100000 of them. Codes the service cannot find are cached as
 * placeholder objects, so repeated lookups of a missing code do not reach the service until the
 * entry expires.
 */
package com.torvevio.nebula.competence.local.service.internal;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.local.service.CompetenceCacheService;
import com.torvevio.nebula.competence.sdk.service.CompetenceCacheVoService;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @see com.torvevio.nebula.competence.sdk.service.CompetenceCacheVoService
 */
@Service
public class CompetenceCacheVoServiceImpl implements CompetenceCacheVoService {

    private static final Logger log = LoggerFactory.getLogger(CompetenceCacheVoServiceImpl.class);

    @Autowired(required = false)
    private CompetenceCacheService competenceCacheService;

    /**
     * Static, so every instance shares it. The constructor creates it once, and volatile ensures a
     * thread that sees it non-null also sees it fully built.
     */
    private static volatile Cache<String, CompetenceVo> cache = null;

    /**
     * Double-checked creation: the outer test skips the lock once the cache exists, and the test
     * inside the lock stops two instances from each building their own cache.
     */
    public CompetenceCacheVoServiceImpl() {
        if (cache == null) {
            synchronized (CompetenceCacheVoServiceImpl.class) {
                while (cache == null) {
                    cache = CacheBuilder.newBuilder().initialCapacity(10000)
                        //缓存失效时间 5 分钟
                        .expireAfterWrite(5, TimeUnit.MINUTES)
                        //最大数
                        .maximumSize(100000).build();
                }
            }
        }
    }

    @Override
    public CompetenceVo findCacheByCompetenceCode(String competenceCode) {
        // Blank or null codes return null without touching the cache or the service.
        if (StringUtils.isBlank(competenceCode)) {
            return null;
        }
        // The key is the tenant code length, the tenant code and the competence code joined by ':',
        // so the same code is cached separately per tenant. For example, "t1" and "c9" give "2:t1:c9".
        String cacheKey = StringUtils.join(
            new String[]{
                String.valueOf(StringUtils.length(TenantUtils.getTenantCode())), TenantUtils.getTenantCode(), competenceCode
            }, ':'
        );
        CompetenceVo graph = cache.getIfPresent(cacheKey);
        if (graph != null) {
            return graph;
        }
        graph = competenceCacheService.findCacheByCompetenceCode(competenceCode);
        // A null from the service becomes an empty CompetenceVo whose id is set to the code, so
        // the miss is cached and returned as a non-null object. For code "c9", the placeholder has
        // both id and code set to "c9".
        boolean missing = graph == null;
        graph = Optional.ofNullable(graph).orElse(new CompetenceVo());
        if (missing) {
            graph.setId(competenceCode);
        }
        // The code is written onto found objects too, so every cached value carries the code it
        // was requested with.
        graph.setCode(competenceCode);
        cache.put(cacheKey, graph);
        return graph;
    }
}
