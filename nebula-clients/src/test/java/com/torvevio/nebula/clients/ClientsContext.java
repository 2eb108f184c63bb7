package com.torvevio.nebula.clients;

import org.springframework.boot.Banner;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.context.PropertyPlaceholderAutoConfiguration;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.client.discovery.composite.CompositeDiscoveryClientAutoConfiguration;
import org.springframework.cloud.client.discovery.simple.SimpleDiscoveryClientAutoConfiguration;
import org.springframework.cloud.commons.httpclient.HttpClientConfiguration;
import org.springframework.cloud.commons.util.UtilAutoConfiguration;
import org.springframework.cloud.loadbalancer.config.BlockingLoadBalancerClientAutoConfiguration;
import org.springframework.cloud.loadbalancer.config.LoadBalancerAutoConfiguration;
import org.springframework.cloud.openfeign.FeignAutoConfiguration;
import org.springframework.cloud.openfeign.loadbalancer.FeignLoadBalancerAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * A small client context with this library: only the client packages (never com.torvevio.nebula.*,
 * which would bring in the servlet program from its jar), Feign on Apache HttpClient, the load
 * balancer and Spring Cloud's simple discovery. Its settings are nebula-clients.yml; the three
 * service names resolve to the servlet program at the given address.
 */
@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackages = {"com.torvevio.nebula.competence.feign", "com.torvevio.nebula.rbac.feign",
    "com.torvevio.nebula.mars.fegin", "com.torvevio.nebula.venus.client"})
@ImportAutoConfiguration({PropertyPlaceholderAutoConfiguration.class, JacksonAutoConfiguration.class,
    HttpMessageConvertersAutoConfiguration.class, UtilAutoConfiguration.class, SimpleDiscoveryClientAutoConfiguration.class,
    CompositeDiscoveryClientAutoConfiguration.class, LoadBalancerAutoConfiguration.class,
    BlockingLoadBalancerClientAutoConfiguration.class, HttpClientConfiguration.class, FeignAutoConfiguration.class,
    FeignLoadBalancerAutoConfiguration.class})
public class ClientsContext {

  /**
   * Starts the context against the servlet program at servletProgram (e.g. http://127.0.0.1:8080),
   * with the host's own configuration classes.
   */
  public static ConfigurableApplicationContext start(String servletProgram, Class<?>... hostConfigurations) {
    return new SpringApplicationBuilder(ClientsContext.class)
        .sources(hostConfigurations)
        .web(WebApplicationType.NONE)
        .bannerMode(Banner.Mode.OFF)
        .properties("spring.config.name=nebula-clients")
        .run("--spring.cloud.discovery.client.simple.instances.crm-mdm[0].uri=" + servletProgram,
            "--spring.cloud.discovery.client.simple.instances.crm-mdm-edc[0].uri=" + servletProgram,
            "--spring.cloud.discovery.client.simple.instances.venus[0].uri=" + servletProgram);
  }
}
