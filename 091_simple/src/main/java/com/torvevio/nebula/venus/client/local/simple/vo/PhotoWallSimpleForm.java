/*
 * Sample photo wall form that adds one description field to the inherited bill code and audit
 * fields; its annotation marks the field as analyzed text in es.
 */
package com.torvevio.nebula.venus.client.local.simple.vo;

import com.torvevio.nebula.venus.client.sdk.annotation.EsFieldType;
import com.torvevio.nebula.venus.client.sdk.annotation.PhotoWallField;
import com.torvevio.nebula.venus.client.sdk.vo.PhotoWallRegisterForm;

/**
 * 示例照片墙类型的表单
 *
 */
public class PhotoWallSimpleForm extends PhotoWallRegisterForm {

    /**
     * Declared explicitly, so adding fields does not change the serialization identity the way a
     * computed UID would.
     */
    private static final long serialVersionUID = -3915006427512146573L;

    /**
     * 照片说明
     */
    @PhotoWallField(fieldName = "照片说明", analyzer = true, esFieldType = EsFieldType.TEXT)
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
