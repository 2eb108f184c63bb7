/*
 * Identifies one visibility or operator strategy by the application that provides it, its code and
 * its display name.
 */
package com.torvevio.nebula.table.sdk.vo.visibility;

import io.swagger.annotations.ApiModelProperty;

/**
 * 某个应用提供的可见性策略（或操作符策略）的描述
 */
public class TableVisibilityStrategyInfoVo {

    @ApiModelProperty(name = "system", value = "策略所在的应用")
    private String system;

    @ApiModelProperty(name = "code", value = "策略编码")
    private String code;

    @ApiModelProperty(name = "name", value = "策略名称")
    private String name;

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
