package com.torvevio.platform.common.event;

import com.torvevio.platform.common.vo.AbstractTenantInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RequestTenantInfoEventListener {

  AbstractTenantInfo onBuildTenantInfo(HttpServletRequest request, HttpServletResponse response);

  boolean shouldNotTenantInfoFilter(HttpServletRequest request);

  boolean shouldNotAppFilter(HttpServletRequest request);
}
