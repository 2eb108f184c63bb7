/*
 * Exposes the two request filters as Spring beans, so the container builds them and fills their
 * autowired fields and @Value settings.
 */
package com.torvevio.nebula.common.configuration;

import com.torvevio.nebula.common.filters.AppFilter;
import com.torvevio.nebula.common.filters.TenantFilter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FilterConfig {
  @Bean
  public AppFilter getAppFilter() {
    return new AppFilter();
  }

  @Bean
  public TenantFilter getTenantFilter() {
    return new TenantFilter();
  }
}
