/*
 * Starts a Spring Boot application that scans every package under com.torvevio.nebula, after
 * setting Reactor Netty thread counts as system properties.
 */
package com.torvevio.nebula.websocket.boot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;

@ComponentScan({ "com.torvevio.nebula.*" })
@SpringBootApplication(scanBasePackages = "com.torvevio.nebula.*", exclude = { DataSourceAutoConfiguration.class })
public class WebsocketBootstrap {
	private static final Logger log = LoggerFactory.getLogger(WebsocketBootstrap.class);

	public static void main(String[] args) {
		// Reactor Netty selector and worker thread counts, set before the server starts
		System.setProperty("reactor.netty.ioSelectCount", "1");
		System.setProperty("reactor.netty.ioWorkerCount", "200");
		SpringApplication.run(WebsocketBootstrap.class, args);
		// Runs only after SpringApplication.run returns with the context started.
		log.info("Websocket is running!");
	}
}
