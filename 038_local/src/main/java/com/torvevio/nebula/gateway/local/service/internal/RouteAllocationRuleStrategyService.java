/*
 * Maps each RouteAllocationRuleStrategy bean's type name to that bean, fills the map once through
 * Spring setter injection, and hands out a strategy by name with a default as fallback. The map
 * and the default are static, so all instances share them, and any later call to the setter
 * replaces both.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.gateway.sdk.strategy.RouteAllocationRuleStrategy;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RouteAllocationRuleStrategyService {
    private static final Logger log = LoggerFactory.getLogger(RouteAllocationRuleStrategyService.class);

    private static Map<String, RouteAllocationRuleStrategy> routeAllocationRuleMap = new ConcurrentHashMap<>();

    private static RouteAllocationRuleStrategy defaultType = null;

    @Autowired
    public void setInstanceLoadBalancerStrategy(List<RouteAllocationRuleStrategy> InstanceLoadBalancerStrategyList) {
        // toConcurrentMap without a merge function throws IllegalStateException when two
        // strategies report the same getType(), so type names must be unique or injection fails.
        routeAllocationRuleMap = InstanceLoadBalancerStrategyList.parallelStream().collect(
                Collectors.toConcurrentMap(RouteAllocationRuleStrategy::getType, RouteAllocationRuleStrategy -> RouteAllocationRuleStrategy
                ));
        // The first strategy in list order whose isDefault() is true becomes the fallback, and
        // later ones marked default are ignored. If none is marked, defaultType keeps its previous
        // value, which is null on the first injection.
        for (RouteAllocationRuleStrategy routeAllocationRuleStrategy : InstanceLoadBalancerStrategyList) {
            if (routeAllocationRuleStrategy.isDefault()) {
                defaultType = routeAllocationRuleStrategy;
                break;
            }
        }
    }

    public RouteAllocationRuleStrategy getRouteAllocationRuleStrategy(String typeName) {
        RouteAllocationRuleStrategy routeAllocationRuleStrategy = routeAllocationRuleMap.get(typeName);
        // An unknown type name falls back to defaultType and logs a warning. Because the warning
        // reads getType() on the default, a default strategy must exist for this path.
        if (routeAllocationRuleStrategy == null) {
            routeAllocationRuleStrategy = defaultType;
            log.warn("查无{},使用默认类型{}", typeName, routeAllocationRuleStrategy.getType());
        }
        return routeAllocationRuleStrategy;
    }

    public RouteAllocationRuleStrategy getDefault() {
        return defaultType;
    }
}
