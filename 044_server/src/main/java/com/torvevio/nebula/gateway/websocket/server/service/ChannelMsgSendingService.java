package com.torvevio.nebula.gateway.websocket.server.service;

/**
 * Pushes a message to connected channels. Each method adds one more key: tenantCode alone reaches
 * every channel of that tenant, and adding account narrows it to one user's channels. An empty msg
 * is rejected.
 */
public interface ChannelMsgSendingService {

    /**
     * @description 消息推送 按级别顺序1-4 （流水级别最低，账户级别最高）
     * @param tenantCode tenantCode
     * @param applicationName 应用名称
     * @param modelCode 模块
     * @param account 用户账号
     * @param msg 数据
     * @return void
     */
    void sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(String tenantCode, String applicationName,
                                                                  String modelCode, String account, byte[] msg);

    /**
     * @description 消息推送 按级别顺序1-4 （流水级别最低，账户级别最高）
     * @param tenantCode tenantCode
     * @param applicationName 应用名称
     * @param modelCode 模块
     * @param msg 数据
     * @return void
     */
    void sendByTenantCodeAndApplicationNameAndModelCode(String tenantCode, String applicationName,
                                                        String modelCode, byte[] msg);

    /**
     * @description 消息推送 按级别顺序1-4 （流水级别最低，账户级别最高）
     * @param tenantCode tenantCode
     * @param applicationName 应用名称
     * @param msg 数据
     * @return void
     */
    void sendByTenantCodeAndApplicationName(String tenantCode, String applicationName, byte[] msg);

    /**
     * @description 消息推送 按级别顺序1-4 （流水级别最低，账户级别最高）
     * @param tenantCode tenantCode
     * @param msg 数据
     * @return void
     */
    void sendByTenantCode(String tenantCode, byte[] msg);

}
