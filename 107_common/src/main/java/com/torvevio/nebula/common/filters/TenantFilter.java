package com.torvevio.nebula.common.filters;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.event.RequestTenantInfoEventListener;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;
import com.torvevio.nebula.common.vo.AbstractTenantInfo;

import java.io.IOException;
import java.util.Date;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 经销商编号管理器过滤器，主要用于分辨当前请求所属经销商ID
 *
 */
@Order(Ordered.LOWEST_PRECEDENCE)
public final class TenantFilter extends OncePerRequestFilter {

  private static final Logger log = LoggerFactory.getLogger(TenantFilter.class);

  @Autowired
  private RequestTenantInfoEventListener tenantRequestEventListener;

  /**
   * Same contract as for {@code doFilter}, but guaranteed to be
   * just invoked once per request within a single request thread.
   * See {@link #shouldNotFilterAsyncDispatch()} for details.
   *
   * @throws ServletException if thrown by the servlet API
   * @throws IOException      in case of I/O operation exception
   */
  @Override
  protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
    try {
      try {
        // 经销商信息通过自定义bean的方式提供，需进行对应bean的实现， 否则报错
        AbstractTenantInfo tenantInfo = tenantRequestEventListener.onBuildTenantInfo();
        if(tenantInfo != null){
          TenantContextHolder.setTenantInfo(tenantInfo);
        }
      } catch(RuntimeException e) {
        log.error(e.getMessage(), e);
        write(response, e.getMessage());
        return;
      }

      filterChain.doFilter(request, response);
    } finally {
      TenantContextHolder.clean();
    }
  }

  /**
   * Returns {@code true} to avoid filtering of the given request.
   *
   * @param request current HTTP request
   * @return whether the given request should <i>not</i> be filtered
   * @throws ServletException in case of errors
   */
  @Override
  protected boolean shouldNotFilter(HttpServletRequest request) throws ServletException {
    if (!tenantRequestEventListener.shouldNotTenantInfoFilter(request)) {
      return false;
    } else {
      return true;
    }
  }

  private void write(HttpServletResponse response, String msg) throws IOException {
    if (StringUtils.isBlank(msg)) {
      ResponseModel<String> result = new ResponseModel<>((new Date()).getTime(), null, ResponseCode.E601, new IllegalAccessException("经销商信息错误,请检查！"));
      response.setContentType(MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8");
      response.getWriter().write(JsonUtils.obj2JsonString(result));
    } else {
      ResponseModel<String> result = new ResponseModel<>((new Date()).getTime(), null, ResponseCode.E601, new IllegalAccessException(msg));
      response.setContentType(MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8");
      response.getWriter().write(JsonUtils.obj2JsonString(result));
    }
  }
}
