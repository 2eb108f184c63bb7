/*
 * Describes one query condition of a database view as a serializable object for the API model. It
 * says which SQL parameter the condition feeds, its display label and value type name, and the
 * binding source with its control settings. It also holds the alias, table and field the condition
 * targets, the comparison operator key, and page hints: main-query placement, display order,
 * required flag, default value and multiline separator. Accessors read and write fields directly
 * with no validation.
 */
package com.torvevio.nebula.europa.database.sdk.vo;

import com.torvevio.nebula.common.vo.UuidVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 基于数据库查询的数据视图，对应的查询条件字段描述
 *
 */
@ApiModel(description = "基于数据库查询的数据视图，对应的查询条件字段描述")
public class DatabaseViewParameterConditionVo extends UuidVo {

    /**
     * Pins the serialized form's version. The number equals the one in
     * DatabaseViewMateDataConditionVo, which does not conflict because each class's id is compared
     * only against serialized data of that same class.
     */
    private static final long serialVersionUID = -614155277302534986L;

    /**
     * 参数名（英文），参数名由分析SQL语句时提取。进行保存时可以进行修改，保证全系统唯一即可
     */
    @ApiModelProperty("参数名（英文），参数名由分析SQL语句时提取。进行保存时可以进行修改，保证全系统唯一即可")
    private String paramName;

    /**
     * 查询条件的中文说明，例如：创建时间起；再例如：创建时间止
     */
    @ApiModelProperty("查询条件的中文说明，例如：创建时间起；再例如：创建时间止")
    private String conditionName;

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
     * 当选择一些控件后，需要为这些控件指定各种参数，这个属性就是记录这些参数的。参数格式不固定，完全以前端设计为准
     */
    @ApiModelProperty("当选择一些控件后，需要为这些控件指定各种参数，这个属性就是记录这些参数的。参数格式不固定，完全以前端设计为准")
    private String valueBindTypeProperties;

    /**
     * 该属性记录查询条件绑定的数据表别名
     */
    @ApiModelProperty("该属性记录查询条件绑定的数据表别名")
    private String targetAlias;
    /**
     * 该属性记录查询条件绑定的数据表名（可能没有）
     */
    @ApiModelProperty("该属性记录查询条件绑定的数据表名（可能没有）")
    private String targetTableName;
    /**
     * 该属性记录查询条件对应的数据库原始字段（注意：并不是所有查询条件都需要记录对应的数据库字段），可能来自于预执行时的fieldOriginalName信息，也可能来自于fieldName信息
     */
    @ApiModelProperty("该属性记录查询条件对应的数据库原始字段（注意：并不是所有查询条件都需要记录对应的数据库字段），可能来自于预执行时的fieldOriginalName信息，也可能来自于fieldName信息")
    private String targetFieldName;
    /**
     * 该属性记录查询条件对应的比较操作符类型（详情参照ParameterOperatorBindingStrategy策略和它的具体实现）
     */
    @ApiModelProperty("该属性记录查询条件对应的比较操作符类型（详情参照ParameterOperatorBindingStrategy策略和它的具体实现）")
    private String targetOpType;

    /**
     * 是否主要/主控的查询条件。按照目前的页面做法，主要/主控的查询将显示在列表的上方
     */
    @ApiModelProperty("是否主要/主控的查询条件。按照目前的页面做法，主要/主控的查询将显示在列表的上方")
    private Boolean mainQuery = false;

    /**
     * 列表的上方查询框显示顺序
     */
    @ApiModelProperty("列表的上方查询框显示顺序")
    private Integer showOrder = 1;
    /**
     * 查询条件是否必填
     */
    @ApiModelProperty("查询条件是否必填")
    private Boolean required = false;
    /**
     * 默认值JSON字符串(前端自行定义默认值json字符串)
     */
    @ApiModelProperty("默认值JSON字符串(前端自行定义默认值json字符串)")
    private String defaultValueJson;
    /**
     * 多行分割符信息(前端自行定义多行分隔符字符串)
     */
    @ApiModelProperty("多行分割符信息(前端自行定义多行分隔符字符串)")
    private String multilineSeparatorInfo;

    /**
     * No uniqueness check happens here; whatever name is set is returned as is.
     */
    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getValueBindType() {
        return valueBindType;
    }

    public void setValueBindType(String valueBindType) {
        this.valueBindType = valueBindType;
    }

    /**
     * Opaque text whose format belongs to the front end; it is stored and returned without
     * parsing, so malformed content passes through this class unnoticed.
     */
    public String getValueBindTypeProperties() {
        return valueBindTypeProperties;
    }

    public void setValueBindTypeProperties(String valueBindTypeProperties) {
        this.valueBindTypeProperties = valueBindTypeProperties;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    /**
     * Holds the key of an operator binding strategy; which keys are valid is decided outside this
     * class, and any string, null included, is accepted.
     */
    public String getTargetOpType() {
        return targetOpType;
    }

    public void setTargetOpType(String targetOpType) {
        this.targetOpType = targetOpType;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    public String getTargetAlias() {
        return targetAlias;
    }

    public void setTargetAlias(String targetAlias) {
        this.targetAlias = targetAlias;
    }

    /**
     * Null is a valid state here, so code that builds SQL from this object must not assume a
     * column is present.
     */
    public String getTargetFieldName() {
        return targetFieldName;
    }

    public void setTargetFieldName(String targetFieldName) {
        this.targetFieldName = targetFieldName;
    }

    public String getTargetTableName() {
        return targetTableName;
    }

    public void setTargetTableName(String targetTableName) {
        this.targetTableName = targetTableName;
    }

    /**
     * Defaults to false, as required does. setMainQuery(null) stores null, and this getter then
     * returns null rather than false, unlike getNullable in DatabaseViewMateDataConditionVo.
     */
    public Boolean getMainQuery() {
        return mainQuery;
    }

    public void setMainQuery(Boolean mainQuery) {
        this.mainQuery = mainQuery;
    }

    /**
     * Starts at 1 for every new instance, so conditions whose order is never set all share
     * position 1; the setter does no range check.
     */
    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    /**
     * Front-end defined JSON kept as a plain string; it is not parsed or checked against valueType
     * here.
     */
    public String getDefaultValueJson() {
        return defaultValueJson;
    }

    public void setDefaultValueJson(String defaultValueJson) {
        this.defaultValueJson = defaultValueJson;
    }

    /**
     * Stored verbatim; splitting multi-line input with this separator is left to the caller.
     */
    public String getMultilineSeparatorInfo() {
        return multilineSeparatorInfo;
    }

    public void setMultilineSeparatorInfo(String multilineSeparatorInfo) {
        this.multilineSeparatorInfo = multilineSeparatorInfo;
    }

}
