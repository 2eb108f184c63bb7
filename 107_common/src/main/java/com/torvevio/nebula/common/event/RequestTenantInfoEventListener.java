package com.torvevio.nebula.common.event;

import com.torvevio.nebula.common.vo.AbstractTenantInfo;

import javax.servlet.http.HttpServletRequest;

public interface RequestTenantInfoEventListener {

  /**
   * Builds the tenant of the current request from the request context the implementation reads.
   */
  AbstractTenantInfo onBuildTenantInfo();

  default boolean shouldNotTenantInfoFilter(HttpServletRequest request) {
    return false;
  }

  default boolean shouldNotAppFilter(HttpServletRequest request) {
    return false;
  }
}
