/*
 * Bundles a tenant's code, name, gateway port, scheme and domains. Lombok adds only getters and
 * setters.
 */
package com.torvevio.nebula.gateway.sdk.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@ApiModel("指定租户以及租户下的域信息")
@Getter
@Setter
public class TenantInfoVo {
    @ApiModelProperty("对应的租户业务编码")
    private String tenantCode;
    private String tenantName;
    private Integer gatewayPort;
    private String scheme;
    /**
     * This field is package-private, but Lombok still generates getTenantDomains and
     * setTenantDomains for it.
     */
    List<TenantDomainVo> TenantDomains;
}
