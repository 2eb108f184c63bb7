/*
 * Caches source-domain lookups of InterfaceMonitorMapping for a short time, so repeated requests
 * do not each hit the repository. The Guava loading cache is built lazily on the first non-blank
 * lookup. It holds at most 1000 entries and drops each one 10 seconds after it was loaded. Domains
 * with no stored mapping are cached as an empty placeholder and reported to callers as null.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.gateway.local.entity.InterfaceMonitorMapping;
import com.torvevio.nebula.gateway.local.repository.InterfaceMonitorMappingRepository;
import com.torvevio.nebula.gateway.local.service.InterfaceMonitorMappingCacheService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 接口监控日志映射关系的实体类缓存服务对象
 * @classname InterfaceMonitorMappingCacheServiceImpl
 *
 */
@Service
public class InterfaceMonitorMappingCacheServiceImpl implements InterfaceMonitorMappingCacheService {
    
    @Autowired
    private InterfaceMonitorMappingRepository interfaceMonitorMappingRepository;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(InterfaceMonitorMappingCacheServiceImpl.class);
    
    /**
     * Created on first use inside findBySourceDomain and not reassigned afterwards.
     */
    private LoadingCache<String, InterfaceMonitorMapping> cache = null;
    
    @Override
    public InterfaceMonitorMapping findBySourceDomain(final String sourceDomain) {
        // Blank domains return null without creating or touching the cache.
        if(StringUtils.isBlank(sourceDomain)) {
            return null;
        }
        
        if(this.cache == null) {
            synchronized (this) {
                // The second null check under the lock stops two first callers from each building
                // a cache; the loop body runs once.
                while(this.cache == null) {
                    this.cache = CacheBuilder.newBuilder().maximumSize(1000).expireAfterWrite(10, TimeUnit.SECONDS).build(new CacheLoader<String, InterfaceMonitorMapping>() {
                        @Override
                        public InterfaceMonitorMapping load(String sourceDomain) throws Exception {
                            InterfaceMonitorMapping current = interfaceMonitorMappingRepository.findBySourceDomain(sourceDomain);
                            // A LoadingCache may not hold null, so a missing mapping is cached as
                            // an empty entity whose blank id marks it absent.
                            if(current == null) {
                                current = new InterfaceMonitorMapping();
                            }
                            return current;
                        }
                    });
                }
            }
        }
        InterfaceMonitorMapping current = null;
        try {
            current = this.cache.get(sourceDomain);
            // A blank id means the loader's placeholder, so the caller sees null; a mapping added
            // within 10 seconds of a miss stays unseen until the placeholder expires.
            if(current == null || StringUtils.isBlank(current.getId())) {
                return null;
            }
        } catch (ExecutionException e) {
            // A repository failure arrives as ExecutionException; it is logged and null is
            // returned.
            LOGGER.error(e.getMessage(), e);
        }
        return current;
    }
}
