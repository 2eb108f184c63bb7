package com.torvevio.nebula.gateway.sdk.vo;

import com.torvevio.nebula.gateway.sdk.strategy.RouteAllocationRuleStrategy;

/**
 * 只要实现这个接口，并且持久化，就可以实现租户定位到各个不同的服务中心。
 */
public interface MicroServiceVo {
    /**
     * 实例对象的具体类型
     */
    public String getType();
    /**
     * 设置路由选择策略
     */
    public void setRouteAllocationType(RouteAllocationRuleStrategy rule);

    /**
     * 查询出路由选择策略
     */
    public RouteAllocationRuleStrategy getRouteAllocationType();
}
