/*
 * Spring configuration that scans the websocket package, binds NettyServerProperties from
 * configuration and registers GatewayWebSocketHandler as a prototype bean.
 */
package com.torvevio.nebula.gateway.websocket.server.config;

import com.torvevio.nebula.gateway.websocket.server.handler.GatewayWebSocketHandler;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
@ComponentScan(value = { "com.torvevio.nebula.gateway.websocket" })
@EnableConfigurationProperties({ NettyServerProperties.class })
public class NettyServerConfiguration {

	// Prototype scope makes each getBean call in the channel initializers return a new handler,
	// one per connection.
	@Bean
	@Scope("prototype")
	public GatewayWebSocketHandler getGatewayWebSocketHandler() {
		return new GatewayWebSocketHandler();
	}

}
