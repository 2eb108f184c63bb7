/*
 * Enumerates two route allocation rules, each pairing a code equal to its constant name with a
 * Chinese display label; getDefault returns RandomRule.
 */
package com.torvevio.nebula.gateway.sdk.enums;

/**
 * 路由分盘策略枚举
 */
public enum RouteAllocationRuleEnum {
    RandomRule("RandomRule", "随机策略"),
    CpuUsageRule("CpuUsageRule", "CPU使用率");

    /**
     * Equals the constant's name, e.g. "CpuUsageRule".
     */
    public String centerType;
    public String typeName;

    public static RouteAllocationRuleEnum getDefault(){
        return RandomRule;
    }
    RouteAllocationRuleEnum(String centerType, String typeName) {
        this.centerType = centerType;
        this.typeName = typeName;
    }

    public String getCenterType() {
        return centerType;
    }

    public String getTypeName() {
        return typeName;
    }
}
