/*
 * Enumerates an enabled and a disabled state, each holding a dictionary code and a label that
 * callers read through getters.
 */
package com.torvevio.nebula.monitor.sdk.enums;

public enum EnableStatusEnum {

    ENABLE("009", "启用"),

    DISABLE("003", "禁用");

    /**
     * 字典值
     */
    private String dictCode;
    /**
     * 说明
     */
    private String value;


    /**
     * Both fields are set only here and have no setters.
     */
    EnableStatusEnum(final String dictCode, final String value) {
        this.dictCode = dictCode;
        this.value = value;
    }

    public String getDictCode() {
        return dictCode;
    }

    public String getValue() {
        return value;
    }

}
