/*
 * Starts the gateway as a Spring Boot application that scans every com.torvevio.nebula subpackage
 * for components, after setting the Reactor Netty I/O worker count.
 */
package com.torvevio.nebula.gateway.boot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SuppressWarnings("SpringComponentScan")
@SpringBootApplication(scanBasePackages = {"com.torvevio.nebula.*"})
public class GatewayBootstrap {

    private static final Logger log = LoggerFactory.getLogger(GatewayBootstrap.class);

    public static void main(String[] args) {
        // This is set before run so the value is already in place when Reactor Netty builds its
        // event loops.
        System.setProperty("reactor.netty.ioWorkerCount", "200"); // 调整线程池大小为200
        SpringApplication.run(GatewayBootstrap.class, args);
        log.info("Gateway is running!");
    }
}
