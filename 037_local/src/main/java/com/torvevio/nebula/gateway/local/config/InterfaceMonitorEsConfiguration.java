package com.torvevio.nebula.gateway.local.config;

/**
 * @description 接口耗时配置类
 */
public class InterfaceMonitorEsConfiguration {

    //使用es存储监控数据时的索引
    public static final String ES_INDEX_NAME = "gateway_interface_monitor";
}
