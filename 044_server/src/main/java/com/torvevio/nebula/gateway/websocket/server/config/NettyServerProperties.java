/*
 * Holds the gateway.websocket settings bound by Spring: the listen port and the byte limit used by
 * both the HTTP aggregator and the notice endpoints.
 */
package com.torvevio.nebula.gateway.websocket.server.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "gateway.websocket")
public class NettyServerProperties {
	private int port = 9981;
	/**
	 * Default of 655350 bytes, ten times 65535.
	 */
	private int maxBytesLen = 655350;

	public int getPort() {
		return port;
	}

	public int getMaxBytesLen() {
		return maxBytesLen;
	}

	public void setPort(final int port) {
		this.port = port;
	}

	public void setMaxBytesLen(final int maxBytesLen) {
		this.maxBytesLen = maxBytesLen;
	}
}
