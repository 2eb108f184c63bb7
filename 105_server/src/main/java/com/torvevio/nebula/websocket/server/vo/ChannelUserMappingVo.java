/*
 * Holds one link between a Netty channel and the logged-in user it serves, identified by tenant
 * code, application name, model code and account. Setters assign values as given with no checks,
 * so any field stays null until it is set.
 */
package com.torvevio.nebula.websocket.server.vo;

import io.netty.channel.Channel;

import java.io.Serializable;

/**
 * 通道-用户映射关系的视图
 */
public class ChannelUserMappingVo implements Serializable {

    /**
     * Fixed serialization version. Changing it makes earlier serialized instances of this class
     * fail to deserialize.
     */
    private static final long serialVersionUID = 5887403023355917564L;

    /**
     * 登录用户的租户编码
     */
    private String tenantCode;

    /**
     * 应用名称
     */
    private String applicationName;

    /**
     * 模型编码
     */
    private String modelCode;

    /**
     * 账户
     */
    private String account;

    /**
     * 相关的通道
     */
    private Channel channel;

    public String getTenantCode() {
        return tenantCode;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getModelCode() {
        return modelCode;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Returns the stored channel reference itself, so callers act on the same live connection this
     * mapping holds.
     */
    public Channel getChannel() {
        return channel;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
