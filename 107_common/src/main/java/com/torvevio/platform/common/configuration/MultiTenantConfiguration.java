package com.torvevio.platform.common.configuration;

import com.torvevio.platform.common.event.DefaultRequestAppCodeEventListener;
import com.torvevio.platform.common.event.DefaultRequestTenantCodeEventListener;
import com.torvevio.platform.common.event.RequestAppCodeEventListener;
import com.torvevio.platform.common.event.RequestTenantCodeEventListener;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(basePackages = { "com.torvevio.platform.common" })
public class MultiTenantConfiguration {

  @Bean
  @ConditionalOnMissingBean
  public RequestAppCodeEventListener getRequestAppCodeEventListener() {
    return new DefaultRequestAppCodeEventListener();
  }

  @Bean
  @ConditionalOnMissingBean
  public RequestTenantCodeEventListener getRequestTenantCodeEventListener() {
    return new DefaultRequestTenantCodeEventListener();
  }
}
