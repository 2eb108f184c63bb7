/*
 * Carries role data to event listeners: the state before a change, the state after it, and a list
 * of roles.
 */
package com.torvevio.nebula.rbac.sdk.dto;

import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

/**
 * 角色事件引擎事件通知Dto，目前用于RoleEventListener的监听使用
 *
 */
@Data
@ApiModel(value = "RoleEventDto", description = "角色事件引擎事件通知Dto")
public class RoleEventDto {
    @ApiModelProperty(value = "原始")
    private RoleVo original;

    /**
     * Single latest role state; newestList holds several roles at once.
     */
    @ApiModelProperty(value = "最新")
    private RoleVo newest;

    @ApiModelProperty(value = "最新集合")
    private List<RoleVo> newestList;

}
