/*
 * Maps each supported form field type to the lowercase type name used in the es mapping, read
 * through getMappedName.
 */
package com.torvevio.nebula.venus.client.sdk.annotation;

/**
 * 照片墙表单字段存储到es中的数据类型；mappedName 是 es 映射中的类型名，照片墙类型结构中保存的就是它
 */
public enum EsFieldType {
    TEXT("text"),
    KEYWORD("keyword"),
    INTEGER("integer"),
    LONG("long"),
    DOUBLE("double"),
    BOOLEAN("boolean"),
    DATE("date");

    private final String mappedName;

    EsFieldType(String mappedName) {
        this.mappedName = mappedName;
    }

    /**
     * Returns the stored mapping name, which for every constant differs from name() only in case.
     */
    public String getMappedName() {
        return mappedName;
    }
}
