package com.torvevio.nebula.websocket.client.local.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The websocket server nodes the client sends to, bound from websocket.client.servers: the HTTP
 * address (scheme://host:port, the server program's server.port) of every node. Each node keeps
 * its own connections, so every message goes to all of them.
 */
@ConfigurationProperties(prefix = "websocket.client")
public class WebsocketClientProperties {
    private String[] servers;

    public String[] getServers() {
        return servers;
    }

    public void setServers(String[] servers) {
        this.servers = servers;
    }
}
