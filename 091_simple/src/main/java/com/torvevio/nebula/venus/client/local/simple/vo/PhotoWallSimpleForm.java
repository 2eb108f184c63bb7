package com.torvevio.nebula.venus.client.local.simple.vo;

import com.torvevio.nebula.venus.client.sdk.annotation.EsFieldType;
import com.torvevio.nebula.venus.client.sdk.annotation.PhotoWallField;
import com.torvevio.nebula.venus.client.sdk.vo.PhotoWallRegisterForm;

/**
 * 示例照片墙类型的表单
 */
public class PhotoWallSimpleForm extends PhotoWallRegisterForm {

    private static final long serialVersionUID = -6349167702134558315L;

    @PhotoWallField(fieldName = "标题", analyzer = true, esFieldType = EsFieldType.TEXT)
    private String title;

    @PhotoWallField(fieldName = "备注", analyzer = true, esFieldType = EsFieldType.TEXT)
    private String remark;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
