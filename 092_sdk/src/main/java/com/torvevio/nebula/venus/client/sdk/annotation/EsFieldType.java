package com.torvevio.nebula.venus.client.sdk.annotation;

/**
 * 照片墙表单字段存储到ES中的数据类型，mappedName为ES中的类型名
 */
public enum EsFieldType {
    TEXT("text"),
    KEYWORD("keyword"),
    LONG("long"),
    INTEGER("integer"),
    SHORT("short"),
    BYTE("byte"),
    DOUBLE("double"),
    FLOAT("float"),
    BOOLEAN("boolean"),
    DATE("date");

    private final String mappedName;

    EsFieldType(String mappedName) {
        this.mappedName = mappedName;
    }

    public String getMappedName() {
        return mappedName;
    }
}
