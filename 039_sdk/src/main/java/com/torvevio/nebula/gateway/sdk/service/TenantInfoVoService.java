package com.torvevio.nebula.gateway.sdk.service;

import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;

import java.util.List;

/**
 * This LOCK_OBJECT only serialises threads within one JVM; across deployed nodes, isRefreshing()
 * reports refresh state. findByState expects 1 for enabled and 0 for disabled; validateStatus
 * returns a boxed Boolean.
 */
public interface TenantInfoVoService {

    /**
     * 框架提供的一个静态加锁对象。<br/>
     * 同JVM内的实例操作使用synchronized关键字进行加锁即可<br/>
     */
    static final Object LOCK_OBJECT = new Object();

    /**
     * 根据租户编码刷新指定租户相关的所有缓存信息
     *
     * @param tenantCode 租户编码
     */
    public void refresh(String tenantCode);

    /**
     * 刷新指定租户相关的所有缓存信息
     */
    public void refresh();

    /**
     * 为分布式部署系统提供的刷新锁标记获取服务，如果为true，则表示正在刷新租户相关的缓存数据，如果为false则表示<br/>
     * 数据已刷新完成
     *
     * @return true：当前结果集正在刷新 false：没有进行刷新
     */
    public boolean isRefreshing();

    /**
     * 根据租户编码查询指定的租户数据
     *
     * @param tenantCode 租户编码
     * @return 租户数据
     */
    public TenantInfoVo findByTenantCode(String tenantCode);

    /**
     * 根据状态查找状态为启用或者禁用的租户
     * state (1 启用 0 禁用)
     *
     * @param state 状态
     * @return 租户数据集合
     */
    public List<TenantInfoVo> findByState(Integer state);

    /**
     * 设置为禁用状态
     *
     * @param tenantCode 租户编码
     */
    public void setDisable(String tenantCode);

    /**
     * 设置为启用状态
     *
     * @param tenantCode 租户编码
     */
    public void setEnable(String tenantCode);

    /**
     * 验证状态
     *
     * @param tenantCode 租户编码
     * @return true：可以用 false：不能用
     */
    public Boolean validateStatus(String tenantCode);
}
