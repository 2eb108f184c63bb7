/*
 * Exposes two POST endpoints under /v1/websocket/simple that take message text as a request
 * parameter, encode it as UTF-8 bytes and pass it to the injected channel message service. One
 * endpoint addresses by tenant, application and model code; the other also takes an account.
 */
package com.torvevio.nebula.gateway.websocket.client.simple.controller;

import com.torvevio.nebula.websocket.client.sdk.service.ChannelMsgService;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 发送消息
 */
@RestController
@RequestMapping(value = "/v1/websocket/simple")
public class WebsocketMsgSendingController {

    /**
     * Field-injected by Spring and shared by both handlers.
     */
    @Autowired
    private ChannelMsgService channelMsgService;

    /**
     * Every parameter is required by default, so a request missing one is rejected by Spring
     * before this method runs; the void return yields an empty body.
     */
    @PostMapping(value = "sendByTenantCodeAndApplicationNameAndModelCode")
    public void sendByTenantCodeAndApplicationNameAndModelCode(
            @RequestParam(value = "tenantCode") String tenantCode,
            @RequestParam(value = "applicationName") String applicationName,
            @RequestParam(value = "modelCode") String modelCode,
            @RequestParam(value = "context") String context) {
        // Encoding uses UTF-8, so "héllo" becomes six bytes because é takes two.
        channelMsgService.sendByTenantCodeAndApplicationNameAndModelCode(
                tenantCode,
                applicationName,
                modelCode,
                StringUtils.getBytes(context, StandardCharsets.UTF_8));
    }

    /**
     * Same as above, with account added to narrow the target.
     */
    @PostMapping(value = "sendByTenantCodeAndApplicationNameAndModelCodeAndAccount")
    public void sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(
            @RequestParam(value = "tenantCode") String tenantCode,
            @RequestParam(value = "applicationName") String applicationName,
            @RequestParam(value = "modelCode") String modelCode,
            @RequestParam(value = "account") String account,
            @RequestParam(value = "context") String context) {
        // Argument order must match the service signature, with account placed between model code
        // and the payload.
        channelMsgService.sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(
                tenantCode,
                applicationName,
                modelCode,
                account,
                StringUtils.getBytes(context, StandardCharsets.UTF_8));
    }
}
