/*
 * Defines the secret operations for an interface invoke monitor: storing a secret with its path
 * items, producing a secret string from an appKey, and removing the secrets attached to one
 * monitor id.
 */
package com.torvevio.nebula.gateway.local.service;

import com.torvevio.nebula.gateway.local.entity.InterfaceInvokeMonitorSecret;

public interface InterfaceInvokeMonitorSecretService {
    /**
     * 创建子数据(联合数据)
     *
     * @param interfaceInvokeMonitorSecret
     */
    void create(InterfaceInvokeMonitorSecret interfaceInvokeMonitorSecret);

    /**
     * 生成接口调用secret
     *
     * @param appKey
     * @return
     */
    public String createSecret(String appKey);

    /**
     * 删除接口上的，调用控制信息
     *
     * @param interfaceInvokeMonitorId
     */
    public void deleteByInterfaceInvokeMonitor(String interfaceInvokeMonitorId);
}
