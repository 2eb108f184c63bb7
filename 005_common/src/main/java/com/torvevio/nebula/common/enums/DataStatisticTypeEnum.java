/*
 * Lists statistic kinds keyed by code; getByCode matches case-sensitively and returns null for
 * unknown or null codes, so callers must handle a missing type.
 */
package com.torvevio.nebula.common.enums;

/**
 * 数据统计方式：code同时是统计结果列别名的后缀
 */
public enum DataStatisticTypeEnum {
    /** 求平均数 */
    AVERAGE("Average"),
    /** 求和 */
    SUMMATION("Summation");

    private final String code;

    DataStatisticTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static DataStatisticTypeEnum getByCode(String code) {
        for (DataStatisticTypeEnum item : values()) {
            if (item.code.equals(code)) {
                return item;
            }
        }
        return null;
    }
}
