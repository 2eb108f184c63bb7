/*
 * Runs each request through the rest of the filter chain and clears the thread's tenant context in
 * a finally block, so the cleanup happens even when a later filter or the handler throws.
 */
package com.torvevio.nebula.common.filters;

import com.torvevio.nebula.common.util.tenant.TenantContextHolder;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 请求处理完成后清理当前线程的租户信息，避免线程池复用线程时带入上一个请求的租户
 */
@Component
public class CleanupTenantFilter extends OncePerRequestFilter {

  @Override
  protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
    try {
      filterChain.doFilter(request, response);
    } finally {
      TenantContextHolder.clean();
    }
  }
}
