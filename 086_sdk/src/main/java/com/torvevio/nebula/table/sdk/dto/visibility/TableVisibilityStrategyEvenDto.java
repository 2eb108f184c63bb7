/*
 * Event payload that names a visibility strategy by code and carries two JSON parameter objects,
 * one for execution and one for pre-execution. It implements NebulaEventDto without overriding
 * getAppName here, so the app name comes from that interface.
 */
package com.torvevio.nebula.table.sdk.dto.visibility;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;

import io.swagger.annotations.ApiModelProperty;

/**
 * 可见性策略事件的参数：策略编码与执行（预执行）参数
 */
public class TableVisibilityStrategyEvenDto implements NebulaEventDto {

    @ApiModelProperty(name = "code", value = "可见性策略编码")
    private String code;

    @ApiModelProperty(name = "parameter", value = "执行参数")
    private JSONObject parameter;

    @ApiModelProperty(name = "preParameter", value = "预执行参数")
    private JSONObject preParameter;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The JSONObject is stored and returned by reference, so edits made through the getter change
     * this DTO's parameters too.
     */
    public JSONObject getParameter() {
        return parameter;
    }

    public void setParameter(JSONObject parameter) {
        this.parameter = parameter;
    }

    public JSONObject getPreParameter() {
        return preParameter;
    }

    public void setPreParameter(JSONObject preParameter) {
        this.preParameter = preParameter;
    }
}
