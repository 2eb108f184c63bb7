/*
 * Spring configuration for the WebSocket server that scans its package for components, binds
 * NettyServerProperties, and registers the gateway handler bean.
 */
package com.torvevio.nebula.websocket.server.config;

import com.torvevio.nebula.websocket.server.handler.GatewayWebSocketHandler;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
@ComponentScan(basePackages = {"com.torvevio.nebula.websocket.server"})
@EnableConfigurationProperties(NettyServerProperties.class)
public class NettyServerConfiguration {

    // Prototype scope makes each injection point or getBean call receive its own new
    // GatewayWebSocketHandler rather than one shared singleton.
    @Bean
    @Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public GatewayWebSocketHandler getGatewayWebSocketHandler(){
        return new GatewayWebSocketHandler();
    }
}
