/*
 * Runs first in the filter order and reads two Base64 headers to fill TenantContextHolder with the
 * app code, source domain and app type of the request. When either header is blank, it fills the
 * holder with the default app and tenant codes instead. Any failure while reading the headers is
 * logged, the holder is cleared, and a JSON error body with code E702 is written instead of
 * continuing the chain. On success the chain runs and the holder is cleared afterwards.
 */
package com.torvevio.nebula.common.filters;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.configuration.SimpleTenantProperties;
import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.common.event.RequestTenantInfoEventListener;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.common.util.tenant.TenantContextHolder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 经销商编号管理器过滤器，主要用于分辨当前请求所属经销商ID
 *
 */
@Order(Ordered.HIGHEST_PRECEDENCE)
public final class AppFilter extends OncePerRequestFilter {

  private static final Logger log = LoggerFactory.getLogger(AppFilter.class);

  /**
   * Names the header that holds the Base64 gateway JSON. The name comes from empower.app.key
   * (default "tenant"), not from SimpleTenantProperties.headAppKey.
   */
  @Value("${empower.app.key:tenant}")
  private String appKey;

  /**
   * Names the header that holds the Base64 source domain, taken from empower.domain.key.
   */
  @Value("${empower.domain.key:domain_source}")
  private String domainKey;

  @Autowired
  private SimpleTenantProperties simpleTenantProperties;

  @Autowired
  private RequestTenantInfoEventListener tenantRequestEventListener;

  /**
   * A single execution per request {@code doFilter} implementation.
   *
   * @throws ServletException if thrown by the servlet API
   * @throws IOException      in case of I/O operation exception
   */
  @Override
  protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
    try {
      HttpServletRequest req = request;
      String securityData = req.getHeader(appKey);
      String securityDomain = req.getHeader(domainKey);
      // Either header being blank selects the default branch, so a missing domain header alone
      // lands here even when gateway data is present.
      if(StringUtils.isAnyBlank(securityData, securityDomain)){
        // 网关信息或来源域名为空时，使用默认的app code和租户code；tenant.use-default-tenant-code关闭时，未带租户的请求被拒绝
        Validate.isTrue(StringUtils.isNotBlank(securityData) || simpleTenantProperties.getUseDefaultTenantCode(), "网关信息不全，请检查！");
        String appCode = simpleTenantProperties.getDefaultAppCode();
        String tenantCode = simpleTenantProperties.getDefaultTenantCode();

        TenantContextHolder.setApp(appCode);
        TenantContextHolder.setTenant(tenantCode);
      }else{
        // Invalid Base64 or invalid JSON throws and ends in the catch; a null parse result is
        // rejected by notNull.
        JSONObject jsonData = JSON.parseObject(decodeBase64(securityData));
        Validate.notNull(jsonData, "网关信息解密错误，请检查！");
        // The gateway's tenantCode field is stored as the app code, not as the tenant.
        String appCode = jsonData.getString("tenantCode");

        String domain = decodeBase64(securityDomain);

        Validate.notBlank(appCode, "网关信息不全，请检查！");
        Validate.notBlank(domain, "当前请求源域名不全，请检查！");

        JSONArray tenantDomains = jsonData.getJSONArray("tenantDomains");
        Validate.notEmpty(tenantDomains, "网关域信息不能为空，请检查！");

        Integer appType = null;
        // The first entry whose domain equals the decoded domain supplies appType. For example,
        // domain "d1" with entries [{domain:"d2"},{domain:"d1",appType:2}] yields 2. No match
        // leaves appType null, which is rejected below.
        for (int index = 0; index < tenantDomains.size(); index++) {
          JSONObject tenantDomain = tenantDomains.getJSONObject(index);
          Validate.notNull(tenantDomain, "网关域信息不能为空，请检查！");

          if(StringUtils.equals(domain, tenantDomain.getString("domain"))){
            appType = tenantDomain.getInteger("appType");
            break;
          }
        }

        Validate.notNull(appType, "应用类型不能为空，请检查！");
        log.debug("当前登录经销商编号:{}", appCode);

        TenantContextHolder.setDomain(domain);
        TenantContextHolder.setApp(appCode);
        TenantContextHolder.setAppType(appType);
      }
    } catch(Exception e) {
      log.error(e.getMessage(), e);
      TenantContextHolder.clean();
      write(response, e.getMessage());
      return;
    }
    // The finally clears the holder whether the chain returns or throws.
    try {
      filterChain.doFilter(request, response);
    } finally {
      TenantContextHolder.clean();
    }
  }

  /**
   * A blank message, such as one from an exception without a message, is replaced by a fixed text.
   * Either way the message is wrapped in a ResponseModel with E702 and sent as UTF-8 JSON.
   */
  private void write(HttpServletResponse response, String msg) throws IOException {
    if (StringUtils.isBlank(msg)) {
      ResponseModel<String> result = new ResponseModel<>(System.currentTimeMillis(), null, ResponseCode.E702, new IllegalAccessException("app信息编码错误，请检查网关信息！"));
      response.setContentType(MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8");
      response.getWriter().write(JsonUtils.obj2JsonString(result));
    } else {
      ResponseModel<String> result = new ResponseModel<>(System.currentTimeMillis(), null, ResponseCode.E702, new IllegalAccessException(msg));
      response.setContentType(MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8");
      response.getWriter().write(JsonUtils.obj2JsonString(result));
    }
  }

  private String decodeBase64(String data){
    return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
  }

  /**
   * Returning true skips this filter for the request, so the holder gets none of these values from
   * it.
   */
  @Override
  protected boolean shouldNotFilter(HttpServletRequest request) {
    if (!tenantRequestEventListener.shouldNotAppFilter(request)) {
      return false;
    } else {
      return true;
    }
  }
}
