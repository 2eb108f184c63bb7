/*
 * Defines the year and day units for a log retention period, each with a lookup key, a code, a
 * label and a sort order; findEnumByKey resolves a unit from its key string.
 */
package com.torvevio.nebula.monitor.sdk.enums;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * @Title 日志保存周期单位类型.
 */
public enum LogSaveCycleUnitEnum {

    /**
     * 年度.
     */
    YEAR("year", "year", "年", 1),

    /**
     * 天.
     */
    DAY("day", "day", "天", 2);


    /** 关键字. */
    private String key;

    /** 代码. */
    private String code;

    /** 描述. */
    private String desc;

    /** 排序. */
    private Integer sort;


    /**
     * 根据关键字获取实体.
     */
    public static LogSaveCycleUnitEnum findEnumByKey(String key) {
        // A null or blank key skips the scan and falls through to null, so callers must handle a
        // null result.
        if (StringUtils.isNotBlank(key)) {
            for (LogSaveCycleUnitEnum logSaveCycleUnitEnum : LogSaveCycleUnitEnum.values()) {
                // The match is exact and case-sensitive: "day" returns DAY, while "Day" returns
                // null.
                if (Objects.equals(logSaveCycleUnitEnum.getKey(), key)) {
                    return logSaveCycleUnitEnum;
                }
            }
        }
        // 未找到默认返回空.
        return null;
    }


    LogSaveCycleUnitEnum(String key, String code, String desc, Integer sort) {
        this.key = key;
        this.code = code;
        this.desc = desc;
        this.sort = sort;
    }

    public String getKey() {
        return key;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public Integer getSort() {
        return sort;
    }
}
