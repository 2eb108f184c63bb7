/*
 * Plain carrier of a push request: tenant, application, module and account strings, the same four
 * keys the message-sending service takes as parameters, plus the payload as a string. It only
 * stores and returns values, with no validation or conversion.
 */
package com.torvevio.nebula.gateway.websocket.server.dto;

public class MsgSendDto {

    /**
     * tenantCode
     */
    private String tenantCode;

    /**
     * 应用名称
     */
    private String applicationName;

    /**
     * 模块
     */
    private String modelCode;

    /**
     * 用户账号
     */
    private String account;

    /**
     * 数据
     */
    private String msgBase64;

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * The payload comes back exactly as set; nothing here decodes it or checks its format.
     */
    public String getMsgBase64() {
        return msgBase64;
    }

    public void setMsgBase64(String msgBase64) {
        this.msgBase64 = msgBase64;
    }
}
