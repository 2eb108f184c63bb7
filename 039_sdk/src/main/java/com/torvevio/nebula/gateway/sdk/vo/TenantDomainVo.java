/*
 * Describes one domain under a tenant: its name, app type and external flag. Lombok @Data
 * generates the accessors, equals, hashCode and toString.
 */
package com.torvevio.nebula.gateway.sdk.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("租户下的域信息")
@Data
public class TenantDomainVo {
    @ApiModelProperty("完整的域名信息")
    private String domain;
    @ApiModelProperty("此域名路由的业务系统类型：厂商管理PC系统1、经销商管理PC系统2、微信客户端小程序系统3、微信业务员小程序系统4、原生APP系统5")
    private Integer appType;
    @ApiModelProperty("外部域路由：外部域路由到Nodejs集群；内部域路由到Spring boot集群")
    private Boolean external = true;
}
