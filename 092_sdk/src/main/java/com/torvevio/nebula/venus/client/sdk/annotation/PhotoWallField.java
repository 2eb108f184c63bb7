/*
 * Runtime-retained annotation for fields that gives each field's wall table field name, whether it
 * is stored tokenized, and the type used to store it in es.
 */
package com.torvevio.nebula.venus.client.sdk.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * None of the three elements has a default, so every use must set all of them.
 */
@Documented
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PhotoWallField {

    /**
     * wall表字段映射字段名
     *
     * @return String
     */
    String fieldName();

    /**
     * 是否分词存储
     *
     * @return boolean
     */
    boolean analyzer();

    /**
     * 需要存储到es中的字段数据类型
     *
     * @return EsFieldType
     */
    EsFieldType esFieldType();
}
