/*
 * Describes one fixed named placeholder in a view's SQL as a serializable object for the API
 * model. It holds the placeholder name, an optional value kept as text, the type name that text is
 * meant to be read as, the key of the binding source that supplies the value, and whether the
 * condition may be absent. Every accessor reads or writes its field directly, except getNullable,
 * which turns an unset flag into false.
 */
package com.torvevio.nebula.europa.database.sdk.vo;

import com.torvevio.nebula.common.vo.UuidVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 表示数据库查询的数据视图中，基于SQL中固定的查询条件的查询设定描述，即SQL中使用 ":xxxx" 格式写定的查询条件。
 * 这些查询条件必须设定相关的值，而相关的值由那些实现了ParameterValueBindingStrategy
 * 接口，并且getOutside设定为false的具体策略决定
 *
 */
@ApiModel(description = "数据库查询的数据视图中，基于SQL中固定的查询条件的查询设定描述，即SQL中使用 :xxxx 格式写定的查询条件。"
    + "这些查询条件必须设定相关的值，而相关的值由那些实现了ParameterValueBindingStrategy接口，并且getOutside设定为false的具体策略决定")
public class DatabaseViewMateDataConditionVo extends UuidVo {

    /**
     * Pins the version of the serialized form; changing it makes instances serialized earlier fail
     * to deserialize.
     */
    private static final long serialVersionUID = -614155277302534986L;

    /**
     * 参数名（英文），参数名由分析SQL语句时提取。前端设置者不可修改
     */
    @ApiModelProperty("参数名（英文），参数名由分析SQL语句时提取。前端设置者不可修改")
    private String paramName;

    /**
     * 可能有前端传入的固定值（的字符串表达）
     */
    @ApiModelProperty("可能有前端传入的固定值（的字符串表达）")
    private String paramValue;

    /**
     * 支持：java.lang.String，java.util.Date，和java八大基础类型
     */
    @ApiModelProperty("支持：java.lang.String，java.util.Date，和java八大基础类型")
    private String valueType;

    /**
     * 参数值绑定来源，该值并不固定，由上层服务自行实现（详情参见ParameterValueBindingStrategy策略）
     */
    @ApiModelProperty("参数值绑定来源，该值并不固定，由上层服务自行实现（详情参见ParameterValueBindingStrategy策略）")
    private String valueBindType;

    /**
     * 该参数和绑定值是否可以不存在，一般来说都是false
     */
    @ApiModelProperty("该参数和绑定值是否可以不存在，一般来说都是false")
    private Boolean nullable;

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    /**
     * Returns the value exactly as text; nothing in this class parses it against valueType.
     */
    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValueBindType() {
        return valueBindType;
    }

    public void setValueBindType(String valueBindType) {
        this.valueBindType = valueBindType;
    }

    /**
     * Never returns null: a new instance, or one after setNullable(null), reports false while the
     * field itself stays null, and the ternary only unboxes the field when it is non-null.
     */
    public Boolean getNullable() {
        return this.nullable == null ? false : this.nullable;
    }

    public void setNullable(Boolean nullable) {
        this.nullable = nullable;
    }

}
