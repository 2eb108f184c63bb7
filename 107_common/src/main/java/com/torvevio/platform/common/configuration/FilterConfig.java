package com.torvevio.platform.common.configuration;

import com.torvevio.platform.common.filters.AppFilter;
import com.torvevio.platform.common.filters.TenantFilter;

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
