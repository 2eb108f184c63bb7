/*
 * Holds a database-backed data view as a bean. It carries the data source code, the raw SQL and a
 * display name, and four sets of child descriptions: output-column conditions, :xxxx conditions
 * written in the SQL, run-time extension fields, and ordering. Lombok generates all getters and
 * setters, and the fixed serialVersionUID keeps the serialized form stable across builds.
 */
package com.torvevio.nebula.europa.database.sdk.vo;

import com.torvevio.nebula.europa.sdk.vo.AbstractView;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

@ApiModel(description = "基于数据库查询的数据视图信息描述")
@lombok.Getter
@lombok.Setter
public class DatabaseViewVo extends AbstractView {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 5587344842292246069L;

    /**
     *数据源业务编号
     */
    @ApiModelProperty(value = "数据源业务编号")
    private String datasouceCode;

    /**
     * 原始SQL
     */
    @ApiModelProperty(value = "原始SQL")
    private String sourceSql;

    /**
     * 视图中文名
     */
    @ApiModelProperty(value = "视图中文名")
    private String name;

    /**
     * 数据源类型
     */
    private String souceType;

    /**
     * 注册码
     */
    private String registerCode;

    /**
     * 数据库形式的数据视图，基于SQL输出字段的查询条件
     */
    @ApiModelProperty(value = "数据库形式的数据视图，基于SQL输出字段的查询条件")
    private Set<DatabaseViewParameterConditionVo> databaseViewParameterConditions;

    /**
     * 数据库形式的数据视图，基于SQL中使用 :xxxx 格式写定的查询条件
     */
    @ApiModelProperty(value = "数据库形式的数据视图，基于SQL中使用 :xxxx 格式写定的查询条件")
    private Set<DatabaseViewMateDataConditionVo> databaseViewMateDataConditions;

    /**
     * 数据库形式的数据视图，需要在正式运行时通过扩展查询拦截器获得字段列信息的扩展字段。这些字段不能用于查询也不能进行排序
     */
    @ApiModelProperty(value = "数据库形式的数据视图，需要在正式运行时通过扩展查询拦截器获得字段列信息的扩展字段。这些字段不能用于查询也不能进行排序")
    private Set<DatabaseViewExternalFieldVo> databaseViewExternalFields;

    /**
     * 数据视图查询排序信息的描述
     */
    @ApiModelProperty(value = "数据视图查询排序信息的描述")
    private Set<DatabaseViewOrderVo> databaseViewOrders;

}
