/*
 * Pushes a byte payload to every live WebSocket connection registered under a given scope. Each
 * public method validates its arguments, asks ChannelUserMappingService for the registrations
 * matching tenant and optionally application, module and account, and passes them to the private
 * send loop. That loop writes one UTF-8 text frame per active channel. Nothing is returned, and a
 * scope with no registrations is a silent no-op.
 */
package com.torvevio.nebula.gateway.websocket.server.service.internal;

import com.torvevio.nebula.gateway.websocket.server.service.ChannelMsgSendingService;
import com.torvevio.nebula.gateway.websocket.server.service.ChannelUserMappingService;
import com.torvevio.nebula.gateway.websocket.server.vo.ChannelUserMappingVo;
import com.google.common.base.Charsets;

import io.netty.channel.Channel;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ChannelMsgSendingServiceImpl implements ChannelMsgSendingService {

    @Autowired
    private ChannelUserMappingService channelUserMappingService;

    @Override
    public void sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(String tenantCode, String applicationName,
                                                                         String modelCode, String account, byte[] msg) {
        // The payload is checked before the keys. A null or zero-length array throws
        // IllegalArgumentException, a null key throws NullPointerException and a blank one
        // IllegalArgumentException, so nothing is looked up or sent.
        Validate.isTrue(msg != null && msg.length > 0, " msg not be empty ");
        Validate.notBlank(tenantCode, " tenantCode not be blank ");
        Validate.notBlank(applicationName, "applicationName not blank ");
        Validate.notBlank(modelCode, " modelCode not be blank ");
        Validate.notBlank(account, " account not be blank ");
        Set<ChannelUserMappingVo> channelUserMappings
                = channelUserMappingService.findByTenantCodeAndApplicationNameAndModelCodeAndAccount
                (tenantCode, applicationName, modelCode, account);
        // The account-level lookup returns null rather than an empty set when nothing matches;
        // isEmpty covers both cases.
        if (CollectionUtils.isEmpty(channelUserMappings)) return;
        this.send(channelUserMappings, msg);
    }

    @Override
    public void sendByTenantCodeAndApplicationNameAndModelCode(String tenantCode, String applicationName, String modelCode, byte[] msg) {
        Validate.isTrue(msg != null && msg.length > 0, " msg not be empty ");
        Validate.notBlank(tenantCode, " tenantCode not be blank ");
        Validate.notBlank(applicationName, "applicationName not blank ");
        Validate.notBlank(modelCode, " modelCode not be blank ");
        Set<ChannelUserMappingVo> channelUserMappings
                = channelUserMappingService.findByTenantCodeAndApplicationNameAndModelCode
                (tenantCode, applicationName, modelCode);
        if (CollectionUtils.isEmpty(channelUserMappings)) return;
        this.send(channelUserMappings, msg);
    }

    @Override
    public void sendByTenantCodeAndApplicationName(String tenantCode, String applicationName, byte[] msg) {
        Validate.isTrue(msg != null && msg.length > 0, " msg not be empty ");
        Validate.notBlank(tenantCode, " tenantCode not be blank ");
        Validate.notBlank(applicationName, "applicationName not blank ");
        Set<ChannelUserMappingVo> channelUserMappings
                = channelUserMappingService.findByTenantCodeAndApplicationName
                (tenantCode, applicationName);
        if (CollectionUtils.isEmpty(channelUserMappings)) return;
        this.send(channelUserMappings, msg);
    }

    @Override
    public void sendByTenantCode(String tenantCode, byte[] msg) {
        Validate.isTrue(msg != null && msg.length > 0, " msg not be empty ");
        Validate.notBlank(tenantCode, " tenantCode not be blank ");
        // findByTenantCode treats application and module as wildcards, so every registration of
        // the tenant receives the message.
        Set<ChannelUserMappingVo> channelUserMappings
                = channelUserMappingService.findByTenantCode
                (tenantCode);
        if (CollectionUtils.isEmpty(channelUserMappings)) return;
        this.send(channelUserMappings, msg);
    }

    /**
     * Reads the channel stored on each mapping object, not the value held in the mapping service's
     * map.
     */
    private void send(Set<ChannelUserMappingVo> channelUserMappings, byte[] msg) {
        for (ChannelUserMappingVo channelUserMapping : channelUserMappings) {
            Channel channel = channelUserMapping.getChannel();
            // Null or inactive channels are skipped rather than failing the loop, so the other
            // recipients still get the message.
            if (null == channel) continue;
            if (!channel.isActive()) continue;
            // A new frame is built for each channel because Netty releases a frame's buffer once
            // it is written, so one frame cannot serve several writes. The bytes are decoded as
            // UTF-8, and malformed sequences are replaced.
            TextWebSocketFrame socketFrame = new TextWebSocketFrame(StringUtils.toEncodedString(
                    msg, Charsets.UTF_8
            ));
            // The write is asynchronous and its future is not checked, so delivery failures never
            // reach the caller.
            channel.writeAndFlush(socketFrame);
        }
    }
}
