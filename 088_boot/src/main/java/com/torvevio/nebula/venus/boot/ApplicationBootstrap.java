/*
 * Starts the Spring Boot application as a servlet web app, scanning every com.torvevio.nebula
 * subpackage, with transaction management, Swagger docs and service discovery turned on, then logs
 * the local and docs URLs read back from the started context's environment.
 */
package com.torvevio.nebula.venus.boot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.Banner;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import springfox.documentation.swagger2.annotations.EnableSwagger2WebMvc;

/**
 * nebula-venus 启动入口。
 */
@SpringBootApplication(scanBasePackages = {"com.torvevio.nebula.*"})
@EnableTransactionManagement
@EnableSwagger2WebMvc
@EnableDiscoveryClient
public class ApplicationBootstrap {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationBootstrap.class);

    @SuppressWarnings("all")
    public static void main(String[] args) {
        // run returns only after the context has started, so the environment read below already
        // holds the resolved server settings.
        ConfigurableApplicationContext application = new SpringApplicationBuilder(ApplicationBootstrap.class)
                // 关闭banner输出
                .bannerMode(Banner.Mode.OFF)
                // 使用web模式启动
                .web(WebApplicationType.SERVLET).run(args);

        Environment env = application.getEnvironment();
        // Either property can be unset and come back null, which the concatenation below prints as
        // "null" inside the URLs.
        String port = env.getProperty("server.port");
        String path = env.getProperty("server.servlet.context-path");

        LOGGER.info("\n----------------------------------------------------------\n\t" +
                        "Application nebula-venus is running! Access URLs:\n\t" +
                        "本地访问地址: \t\thttp://localhost:" + port + path + "/\n\t" +
                        "swagger地址: \t\thttp://localhost:" + port + path + "/doc.html\n" +
                        "----------------------------------------------------------");
    }

}
