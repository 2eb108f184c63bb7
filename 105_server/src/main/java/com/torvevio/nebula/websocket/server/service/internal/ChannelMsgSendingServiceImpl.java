/*
 * Sends a byte message as a WebSocket text frame to each live channel whose mapping matches a
 * tenant and, optionally, an application, model code and account. Each public send method first
 * validates its arguments and asks ChannelUserMappingService for the matching mappings. It returns
 * quietly when there are none and otherwise passes them to send. The limit from findMaxBytesLen
 * comes from NettyServerProperties and is not applied to messages here.
 */
package com.torvevio.nebula.websocket.server.service.internal;

import com.torvevio.nebula.websocket.server.config.NettyServerProperties;
import com.torvevio.nebula.websocket.server.service.ChannelMsgSendingService;
import com.torvevio.nebula.websocket.server.service.ChannelUserMappingService;
import com.torvevio.nebula.websocket.server.vo.ChannelUserMappingVo;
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
	@Autowired
	private NettyServerProperties nettyServerProperties;

	@Override
	public void sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(String tenantCode, String applicationName,
			String modelCode, String account, byte[] msg) {
		// A null or zero-length msg fails with IllegalArgumentException; a null code fails with
		// NullPointerException and a blank one with IllegalArgumentException, all before any
		// lookup.
		Validate.isTrue(msg != null && msg.length > 0, " msg not be empty ");
		Validate.notBlank(tenantCode, " tenantCode not be blank ");
		Validate.notBlank(applicationName, "applicationName not blank ");
		Validate.notBlank(modelCode, " modelCode not be blank ");
		Validate.notBlank(account, " account not be blank ");

		Set<ChannelUserMappingVo> channelUserMappings = channelUserMappingService.findByTenantCodeAndApplicationNameAndModelCodeAndAccount(tenantCode, applicationName, modelCode, account);
		// The account-level lookup returns null rather than an empty set when nothing matches;
		// CollectionUtils.isEmpty treats both as empty, so nothing is sent.
		if (CollectionUtils.isEmpty(channelUserMappings)) {
			return;
		}
		this.send(channelUserMappings, msg);
	}

	@Override
	public void sendByTenantCodeAndApplicationNameAndModelCode(String tenantCode, String applicationName,
			String modelCode, byte[] msg) {
		Validate.isTrue(msg != null && msg.length > 0, " msg not be empty ");
		Validate.notBlank(tenantCode, " tenantCode not be blank ");
		Validate.notBlank(applicationName, "applicationName not blank ");
		Validate.notBlank(modelCode, " modelCode not be blank ");

		Set<ChannelUserMappingVo> channelUserMappings = channelUserMappingService.findByTenantCodeAndApplicationNameAndModelCode(tenantCode, applicationName, modelCode);
		if (CollectionUtils.isEmpty(channelUserMappings)) {
			return;
		}
		this.send(channelUserMappings, msg);
	}

	@Override
	public void sendByTenantCodeAndApplicationName(String tenantCode, String applicationName, byte[] msg) {
		Validate.isTrue(msg != null && msg.length > 0, " msg not be empty ");
		Validate.notBlank(tenantCode, " tenantCode not be blank ");
		Validate.notBlank(applicationName, "applicationName not blank ");

		Set<ChannelUserMappingVo> channelUserMappings = channelUserMappingService.findByTenantCodeAndApplicationName(tenantCode, applicationName);
		if (CollectionUtils.isEmpty(channelUserMappings)) {
			return;
		}
		this.send(channelUserMappings, msg);
	}

	@Override
	public void sendByTenantCode(String tenantCode, byte[] msg) {
		Validate.isTrue(msg != null && msg.length > 0, " msg not be empty ");
		Validate.notBlank(tenantCode, " tenantCode not be blank ");

		Set<ChannelUserMappingVo> channelUserMappings = channelUserMappingService.findByTenantCode(tenantCode);
		if (CollectionUtils.isEmpty(channelUserMappings)) {
			return;
		}
		this.send(channelUserMappings, msg);
	}

	private void send(Set<ChannelUserMappingVo> channelUserMappings, byte[] msg) {
		for (ChannelUserMappingVo channelUserMapping : channelUserMappings) {
			Channel channel = channelUserMapping.getChannel();
			// A mapping whose channel is missing or already closed is skipped, and the rest of the
			// batch is still sent.
			if (channel == null || !channel.isActive()) {
				continue;
			}
			// The bytes are decoded as UTF-8 text. A fresh frame is built for each channel because
			// Netty releases a frame's buffer once it has been written.
			TextWebSocketFrame socketFrame = new TextWebSocketFrame(StringUtils.toEncodedString(msg, Charsets.UTF_8));
			// writeAndFlush is asynchronous and its future is not awaited, so a failed write
			// neither stops the loop nor reaches the caller.
			channel.writeAndFlush(socketFrame);
		}
	}

	@Override
	public int findMaxBytesLen() {
		return nettyServerProperties.getMaxBytesLen();
	}
}
