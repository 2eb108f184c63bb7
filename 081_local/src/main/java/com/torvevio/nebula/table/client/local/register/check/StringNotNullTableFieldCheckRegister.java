/*
 * A field check registered under the code STRING_NOT_NULL. It rejects a string value that is null,
 * empty or only whitespace, and names the field by its ApiModelProperty label in the error
 * message.
 */
package com.torvevio.nebula.table.client.local.register.check;

import com.torvevio.nebula.table.client.sdk.register.TableFieldCheckRegister;

import io.swagger.annotations.ApiModelProperty;

import java.lang.reflect.Field;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

/**
 * 字符串字段非空校验
 */

@Component
public class StringNotNullTableFieldCheckRegister implements TableFieldCheckRegister {
    @Override
    public String getCode() {
        return "STRING_NOT_NULL";
    }

    public String getName() {
        return "通用字符串字段非空校验";
    }
    @Override
    public void check(Field declaredField, Object value) {
        ApiModelProperty annotation = declaredField.getAnnotation(ApiModelProperty.class);
        String fieldName=null;
        if(ObjectUtils.isNotEmpty(annotation)){
            fieldName = annotation.value();
        }
        // A null value throws NullPointerException and a blank one IllegalArgumentException; a
        // value that is not a String fails the cast first. Without the annotation, the message
        // shows "null" as the field name.
        Validate.notBlank((String)value,"页面引擎字符串非空校验：["+fieldName+"]不能为空！");
    }

}
