package com.torvevio.nebula.gateway.local.filter.bean;

/**
 * 过滤器顺序
 * @ClassName: FilterOrder 
 * @Description: 过滤器顺序
 *
 */
public class FilterOrder {
	/**
	 * 静态静态,最先处理
     */
    public static final int StaticResourcesFilter = -10;

    /**
     * after StaticResourcesFilter, prior to BodyInserterContextFilter
     */
    public static final int TenantStatusFilter = -4;
    
    /**
	 * 接口调用监控过滤器优先级
	 * after StaticResourcesFilter, prior to BodyInserterContextFilter
	 */
	public static final int InterfaceInvokeMonitorFilter = TenantStatusFilter + 1;
	
    /**
     * after BodyInserterContextFilter, prior to LoadBalancerFilter, NettyWriteResponseFilter
     */
    public static final int HeadFilter = InterfaceInvokeMonitorFilter + 1;
    
    /**
     * SentinelGatewayFilter  排在 0 的位置
     */
    public static final int TenantInfoFlowFilter = 10000;
    
    /**
     * after other route filters，prior to NettyRoutingFilter
     * LoadBalancer 路由最后执行
     */
    public static final int LoadBalancerFilter = TenantInfoFlowFilter + 100;
    

    /**
     * RouteToRequestUrlFilter NettyRoutingFilter  404快速返回
     */
    public static final int NotFoundFilter = Integer.MAX_VALUE;

}
