/*
 * Defines a rule that picks one Nacos instance for a named service from a candidate list;
 * implementations report isDefault false unless they override it.
 */
package com.torvevio.nebula.gateway.sdk.strategy;

import com.alibaba.nacos.api.naming.pojo.Instance;

import java.util.List;

/**
 * 路由分盘策略
 */
public interface RouteAllocationRuleStrategy{
    /**
     * 路由分盘策略标识码
     */
    String getType();
    /**
     * 路由分盘策略描述
     */
    String getDesc();

    default boolean isDefault(){
        return false;
    }

    Instance getTargetNode(List<Instance> instances, String serviceName);

}
