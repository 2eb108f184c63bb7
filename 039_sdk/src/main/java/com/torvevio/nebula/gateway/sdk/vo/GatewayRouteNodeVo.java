/*
 * One backend node for a domain; the load balancer builds its target from agreement, ip and port,
 * and groups nodes by groupCode.
 */
package com.torvevio.nebula.gateway.sdk.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("域名路由到的一个后端节点")
@Data
public class GatewayRouteNodeVo {
    @ApiModelProperty("节点的实际IP地址")
    private String ip;
    @ApiModelProperty("节点的实际访问端口")
    private Integer port;
    @ApiModelProperty("支持的协议，只可能是http或者https")
    private String agreement;
    @ApiModelProperty("网关分组，没有填写就是默认分组（default）")
    private String groupCode;
}
