/*
 * Carries the query for a page-engine model, a required service name plus optional class or model
 * name, and doubles as an event payload. getAppName returns systemName, so the event's app name is
 * always the same value as the service name.
 */
package com.torvevio.nebula.table.sdk.dto;

import com.torvevio.nebula.event.sdk.service.NebulaEventDto;

import io.swagger.annotations.ApiModelProperty;

/**
 * 页面引擎模型的查询条件，同时作为获取远程模型事件的参数
 */
public class TableModelConditionDto implements NebulaEventDto {

    @ApiModelProperty(name = "systemName", value = "模型所在的微服务名称", required = true)
    private String systemName;

    @ApiModelProperty(name = "className", value = "模型的全类名")
    private String className;

    @ApiModelProperty(name = "modelName", value = "模型名称")
    private String modelName;

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Reuses systemName instead of a separate field, so setting systemName also sets the app name
     * reported to the event layer, and a null systemName gives a null app name.
     */
    @Override
    public String getAppName() {
        return systemName;
    }
}
