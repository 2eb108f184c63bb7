/*
 * Describes one field of a page-engine model: its description, field name, type and whether it
 * holds an object rather than a basic value. For generic fields className names the type argument
 * and type names the container, so for a list-of-strings field className gives the element type
 * and type gives the list type.
 */
package com.torvevio.nebula.table.sdk.vo.model;

import io.swagger.annotations.ApiModelProperty;

/**
 * 页面引擎模型的字段
 */
public class TableModelFieldVo {

    @ApiModelProperty(name = "name", value = "字段描述")
    private String name;

    @ApiModelProperty(name = "code", value = "字段名")
    private String code;

    @ApiModelProperty(name = "className", value = "字段类型（泛型字段为泛型参数的类型）")
    private String className;

    @ApiModelProperty(name = "type", value = "泛型字段的容器类型")
    private String type;

    @ApiModelProperty(name = "hasObj", value = "是否为对象（非基本类型）字段")
    private Boolean hasObj;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Boxed Boolean, so an unset flag reads as null rather than false and must be null-checked
     * before unboxing.
     */
    public Boolean getHasObj() {
        return hasObj;
    }

    public void setHasObj(Boolean hasObj) {
        this.hasObj = hasObj;
    }
}
