package com.torvevio.nebula.gateway.sdk.strategy;

import com.torvevio.nebula.gateway.sdk.vo.MicroServiceVo;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;

import java.net.URI;

import org.springframework.web.server.ServerWebExchange;

/**
 * 基于租户的路由策略
 * @param <T> 不同的微服务应该有自己的微服务对象MicroServiceVo
 */
public interface TenantRouteStrategy<T extends MicroServiceVo> {
    /**
     * @return 策略标识码
     */
    String type();
    /**
     * @return 策略描述
     */
    String discussion();

    /**
     * Concrete MicroServiceVo class this strategy works with, matching T. The save and route
     * methods take the MicroServiceVo interface, not T, so an implementation may receive any
     * MicroServiceVo and must check its type itself.
     */
    Class<T> objectClass();

    /**
     * 持久化路由策略变更
     */
    void save(boolean instegrate, MicroServiceVo microService, String tenantCode);

    /**
     * 进行路由重定向
     * @param localhostUrl 租户默认提交的中心微服务地址
     * @param tenantInfo 租户信息对象
     * @param exchange web交换器，包含了http请求的所有信息
     * @param uri 请求的路径
     * @param microService 微服务对象
     * @return 重定向后的地址
     */
    URI route(URI localhostUrl, TenantInfoVo tenantInfo, ServerWebExchange exchange,
              String uri, MicroServiceVo microService);

    /**
     * 从租户信息中提取微服务信息
     * @param tenantCode 租户编码
     * @return 微服务对象
     */
    MicroServiceVo buildMicroServiceByTenantInfo(String tenantCode);

    /**
     * 从资源桶信息中创建微服务对象
     * @param bucketCode 资源桶编号
     * @param approve 是否默认桶资源
     * @return 微服务对象
     */
    MicroServiceVo buildMicroServiceByBucketCode(String bucketCode, Boolean approve);
}
