package com.torvevio.nebula.websocket.client.sdk.service;

/**
 * 向远程websocket-server端推送消息服务接口<br/>
 *
 */
public interface ChannelMsgService {

    /**
     * 根据租户编码、应用编码、模型编码、用户登录名称向远程消息服务推送消息
     *
     * @param tenantCode 租户编码
     * @param applicationName 应用编码
     * @param modelCode 模型编码
     * @param account 用户登录名称
     * @param msg 要推送的消息
     */
    void sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(String tenantCode, String applicationName, String modelCode, String account, byte[] msg);
    /**
     * 根据租户编码、应用编码、模型编码向远程消息服务推送消息
     *
     * @param tenantCode 租户编码
     * @param applicationName 应用编码
     * @param modelCode 模型编码
     * @param msg 要推送的消息
     */
    void sendByTenantCodeAndApplicationNameAndModelCode(String tenantCode, String applicationName, String modelCode, byte[] msg);
    /**
     * 根据租户编码、应用编码向远程消息服务推送消息
     *
     * @param tenantCode 租户编码
     * @param applicationName 应用编码
     * @param msg 要推送的消息
     */
    void sendByTenantCodeAndApplicationName(String tenantCode, String applicationName, byte[] msg);
    /**
     * 根据租户编码向远程消息服务推送消息
     *
     * @param tenantCode 租户编码
     * @param msg 要推送的消息
     */
    void sendByTenantCode(String tenantCode, byte[] msg);

    /**
     * 获取远程websocket-server端允许接受的最大消息字节长度<br/>
     *
     * @return 最大消息字节长度
     */
    int findMaxBytesLen();
}
