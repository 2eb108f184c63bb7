/*
 * Declares ways to push a byte message to channels picked by a tenant code, optionally narrowed by
 * application name, module code and account, plus a query for the largest message one push may
 * carry.
 */
package com.torvevio.nebula.gateway.websocket.client.sdk.service;

/**
 * Each send method takes the message as raw bytes, and each narrower method adds one selector to
 * the arguments of the broader one.
 */
public interface ChannelMsgService {

    /**
     * 根据租户Code、应用名称、模块编码、用户账号发送消息
     */
    void sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(String tenantCode, String applicationName, String modelCode, String account, byte[] msg);

    /**
     * 根据租户Code、应用名称、模块编码发送消息
     */
    void sendByTenantCodeAndApplicationNameAndModelCode(String tenantCode, String applicationName, String modelCode, byte[] msg);

    /**
     * 根据租户Code、应用名称发送消息
     */
    void sendByTenantCodeAndApplicationName(String tenantCode, String applicationName, byte[] msg);

    /**
     * 根据租户Code发送消息
     */
    void sendByTenantCode(String tenantCode, byte[] msg);

    /**
     * 获取单次推送消息的最大大小（字节长度）
     */
    int findMaxBytesLen();
}
