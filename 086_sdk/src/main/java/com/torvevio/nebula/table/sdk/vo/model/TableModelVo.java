/*
 * Describes a page-engine model as its fully qualified class name in key, a display name and the
 * list of its field descriptions.
 */
package com.torvevio.nebula.table.sdk.vo.model;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * 页面引擎模型：模型类的全类名、描述与字段
 */
public class TableModelVo {

    @ApiModelProperty(name = "key", value = "模型的全类名")
    private String key;

    @ApiModelProperty(name = "name", value = "模型名称")
    private String name;

    @ApiModelProperty(name = "fieldList", value = "模型字段")
    private List<TableModelFieldVo> fieldList;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null until set; the list is stored and returned by reference, not copied.
     */
    public List<TableModelFieldVo> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<TableModelFieldVo> fieldList) {
        this.fieldList = fieldList;
    }
}
