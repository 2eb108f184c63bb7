/*
 * Looks up a competence by code for the current tenant, first in a Guava cache shared by all
 * instances and otherwise through the Feign client, then stores the result for five minutes, with
 * at most 100000 entries.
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

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class CompetenceCacheVoServiceImpl implements CompetenceCacheVoService {
    private static final Logger log = LoggerFactory.getLogger(CompetenceCacheVoServiceImpl.class);

    @Autowired(required = false)
    private CompetenceVoFeign competenceVoFeign;

    /**
     * Static and volatile, so every instance sees the one cache that the first constructor call
     * builds.
     */
    private static volatile Cache<String, CompetenceVo> cache = null;

    public CompetenceCacheVoServiceImpl() {
        // Checked again inside the lock so that concurrent constructors build the cache only once.
        if (cache == null) {
            synchronized (CompetenceCacheVoServiceImpl.class) {
                while (cache == null) {
                    cache = CacheBuilder.newBuilder().initialCapacity(10000).expireAfterWrite(5, TimeUnit.MINUTES).maximumSize(100000).build();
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
        // Prefixing the tenant code's length keeps keys distinct even when a code contains ':';
        // tenant "t1" with code "menu" gives "2:t1:menu".
        String cacheKey = StringUtils.join(new Object[]{StringUtils.length(tenantCode), tenantCode, competenceCode}, ':');
        CompetenceVo graph = cache.getIfPresent(cacheKey);
        if (graph != null) {
            return graph;
        }

        ResponseModel responseModel = competenceVoFeign.findCacheByCompetenceCode(competenceCode);
        Assert.notNull(responseModel, "调用MDM菜单模块失败!");
        // Spring Assert throws IllegalArgumentException with the response message when success is
        // false, so a failed response is never cached.
        Assert.isTrue(responseModel.getSuccess(), responseModel.getMessage());
        // Empty data still yields a cached object whose id and code are the requested code, so
        // repeated lookups of an unknown code skip the remote call until the entry expires.
        if (Objects.isNull(responseModel.getData())) {
            graph = new CompetenceVo();
            graph.setId(competenceCode);
            graph.setCode(competenceCode);
        } else {
            graph = JsonUtils.convert(responseModel.getData(), CompetenceVo.class);
        }

        cache.put(cacheKey, graph);
        return graph;
    }
}
