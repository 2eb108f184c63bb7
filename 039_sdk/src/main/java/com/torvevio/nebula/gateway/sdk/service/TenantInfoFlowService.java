package com.torvevio.nebula.gateway.sdk.service;

import java.util.concurrent.Semaphore;

/**
 * A weight of -n selects the tenant's n-th VIP filter position and a positive weight a non-VIP
 * one; all VIP filters of one tenant share the same value, for example all -1.
 */
public interface TenantInfoFlowService {

    /**
     * 刷新租户相关的缓存数据
     */
    public void refresh();

    /**
     * 为分布式部署系统提供的刷新锁标记获取服务，如果为true，则表示正在刷新租户相关的缓存数据，如果为false则表示<br>
     * 数据已刷新完成
     *
     * @return true：当前结果集正在刷新 false：没有进行刷新
     */
    public boolean isRefreshing();

    /**
     * <p>
     * 根据租户编码获取当前的信号量实例，信号量已经根据过滤器weight值值进行了初始化。需要注意的
     * 是，信号量的实例化代码被写入到同步块中，直接调用{@link Semaphore} 相关的方法进行信号量
     * 获取和释放即可。不需要额外考虑同步问题。
     *
     * @param tenantCode 租户编码
     * @param weight     当前过滤器在链中的权重值
     * @return 信号量实例
     */
    public Semaphore findByTenantCode(String tenantCode, Integer weight);

    /**
     * 根据租户编码，以及过滤器的权重值获取对应的预估在过滤器中寻找对应的信号量的位置，
     * 对于每一个过滤器，最多可能在两个位置进行信号量的遍历需要，
     * 一个位置是从VIP过滤器的信号量中，另一个位置是从非VIP过滤器的信号量中。
     * 所以此处直接传入权重值，即可确定一个位置（如果过滤器为VIP过滤器，那么传入负数
     * 的权重值，该负数的绝对值表示该租户下的第几个VIP过滤器
     * <p>
     * 需要注意的是，只要租户中的任何一个的VIP过滤器为-1，那么租户下的任何一个VIP
     * 过滤器都为-1，不可能存在a请求为-1，而b请求为-2的情况
     *
     * @param tenantCode 租户编码
     * @param weight     当前过滤器权重
     * @return 所需要占位符
     */
    public Integer weightCount(String tenantCode, Integer weight);

    public Integer weightCount(String tenantCode);
}
