/*
 * Query criteria for finding competences: type, a code-or-comment text, status and a menu-item
 * flag, plus a tenant code and a set of role codes for role-based lookups. Defaults are empty
 * text, status 1 and viewItem false.
 */
package com.torvevio.nebula.competence.local.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Set;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString for every field. Note that
 * viewItem is a Boolean here, while the entity stores it as an Integer.
 */
@Data
public class CompetenceDto {

    /** 菜单分类或者页面功能分类 */
    @ApiModelProperty(name = "type", value = "菜单类型")
    private String type;

    /** 功能备注 */
    @ApiModelProperty("功能备注（功能中文名）")
    private String codeOrComment = "";

    /** 功能状态 */
    @ApiModelProperty("功能状态")
    private Integer tstatus = 1;

    /** 是否是菜单选项 */
    @ApiModelProperty("是否是菜单选项")
    private Boolean viewItem = false;

    /** 为角色查询服务的租户编号信息 */
    @ApiModelProperty("为角色查询服务的租户编号信息")
    private String tenantCode;


    /**
     * 可能按照角色编号进行查询
     */
    @ApiModelProperty("可能按照角色编号进行查询")
    private Set<String> roleCodes;
}
