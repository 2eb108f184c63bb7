/*
 * Declares a single-result lookup of an interface monitor mapping by source domain.
 */
package com.torvevio.nebula.gateway.local.service;

import com.torvevio.nebula.gateway.local.entity.InterfaceMonitorMapping;

/**
 * 上报地址映射表-缓存操作-接口定义
 *
 */
public interface InterfaceMonitorMappingCacheService {
    InterfaceMonitorMapping findBySourceDomain(String sourceDomains);
}
