package com.torvevio.nebula.gateway.sdk.service;

import com.torvevio.nebula.gateway.sdk.vo.GatewayDomainVo;

public interface GatewayDomainVoService {

    /**
     * Interface fields are implicitly public static final, so this is one monitor shared by every
     * implementation in a JVM, and a different object from TenantInfoVoService.LOCK_OBJECT.
     */
    static final Object LOCK_OBJECT = new Object();

    /**
     * 为分布式部署系统提供的刷新锁标记获取服务，如果为true，则表示正在刷新租户相关的缓存数据，如果为false则表示<br>
     * 数据已刷新完成
     *
     * @return true：当前结果集正在刷新 false：没有进行刷新
     */
    public boolean isRefreshing();

    /**
     * 根据租户编码刷新指定租户相关的所有缓存信息
     *
     * @param tenantCode 刷新指定租户相关的所有缓存信息
     */
    public void refresh(String tenantCode);

    /**
     * 刷新指定租户相关的所有缓存信息
     */
    public void refresh();

    /**
     * 根据外网域名查找路由信息表，同一个外网域名，只能在系统中存在唯一一条记录
     *
     * @param domain 外网域名
     * @return 路由信息表
     */
    public GatewayDomainVo findByExternalDomain(String domain);

    /**
     * 根据外网域名查找内网路由信息表，同一个外网域名，理论上只能在系统中存在唯一一条记录
     *
     * @param domain 外网域名
     * @return 路由信息表
     */
    public GatewayDomainVo findByInternalDomain(String domain);
}
