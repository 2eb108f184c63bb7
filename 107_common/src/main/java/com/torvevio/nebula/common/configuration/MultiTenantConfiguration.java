/*
 * Scans the common package for components and supplies fallback app-code and tenant-code
 * listeners, both backed by the SimpleTenantProperties defaults.
 */
package com.torvevio.nebula.common.configuration;

import com.torvevio.nebula.common.event.DefaultRequestAppCodeEventListener;
import com.torvevio.nebula.common.event.DefaultRequestTenantCodeEventListener;
import com.torvevio.nebula.common.event.RequestAppCodeEventListener;
import com.torvevio.nebula.common.event.RequestTenantCodeEventListener;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(basePackages = { "com.torvevio.nebula.common" })
public class MultiTenantConfiguration {

  // @ConditionalOnMissingBean applies this default only when the application defines no other
  // RequestAppCodeEventListener bean; defining one replaces it.
  @Bean
  @ConditionalOnMissingBean
  public RequestAppCodeEventListener getRequestAppCodeEventListener() {
    return new DefaultRequestAppCodeEventListener();
  }

  // Same rule here: an application bean of type RequestTenantCodeEventListener takes the place of
  // this default.
  @Bean
  @ConditionalOnMissingBean
  public RequestTenantCodeEventListener getRequestTenantCodeEventListener() {
    return new DefaultRequestTenantCodeEventListener();
  }
}
