/*
 * Binds websocket.port and websocket.maxBytesLen from configuration, defaulting to port 9981 and
 * 655350 bytes; the byte limit caps both aggregated socket messages and decoded push payloads.
 */
package com.torvevio.nebula.websocket.server.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "websocket")
public class NettyServerProperties {
    private Integer port = 9981;
    private Integer maxBytesLen = 655350;

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Integer getMaxBytesLen() {
        return maxBytesLen;
    }

    public void setMaxBytesLen(Integer maxBytesLen) {
        this.maxBytesLen = maxBytesLen;
    }
}
