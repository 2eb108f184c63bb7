package com.torvevio.nebula.mars.local.filter;

import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContext;
import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContextHolder;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExcludedFieldDetailService;

import java.io.IOException;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * <p>
 * http请求的filter过滤器，用于处理mars模块，向客户端http响应中设置需要排除的字段信息
 * </p>
 * 
 */
@Component
public class MarsAuthorityRequestFilter extends OncePerRequestFilter {

	/**
	 * Maps a set of matched authority codes to the set of field codes to hide.
	 */
	@Autowired
	private MarsAuthorityExcludedFieldDetailService marsAuthorityExcludedFieldDetailService;
	
	@Override
	protected void doFilterInternal(HttpServletRequest request,
			HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		// The matcher is built anew on every request; any path below /v1/mars skips all context
		// handling.
		String urlPatter = "/v1/mars/**";
		AntPathRequestMatcher antPathRequestMatcher = new AntPathRequestMatcher(urlPatter);
		//mar动态关联的url直接不做处理
		if(antPathRequestMatcher.matches(request)) {
			filterChain.doFilter(request, response);
			return;
		}
		
		// A null or blank code means there is nothing to record, so the chain runs without
		// touching the context.
		String listCode = this.findHead(request);
		{
			if(StringUtils.isBlank(listCode)) {
				filterChain.doFilter(request, response);
				return;
			}
		}
		// The context is fetched before the try so the finally block can read the codes recorded
		// while the chain ran.
		MarsAuthorityContext marsAuthorityContext = MarsAuthorityContextHolder.getContext();
		try{
			marsAuthorityContext.setListCode(listCode);
			
			filterChain.doFilter(request, response);
		}finally{
			excludedFieldBlock: {
				/**
				 * 在返回之前，这里需要从mars访问上下文中获取mars已经把当前操作所配置的数据权限
				 * 从这里取出被排除显示的字段信息
				 */
				Set<String> marsAuthorityCodes = marsAuthorityContext.getMatchedMarsAuthorityCodes();
				// The context is cleared right after the codes are read and before the service
				// call, so it is reset even if that call throws.
				MarsAuthorityContextHolder.clearContext();
				
				if(CollectionUtils.isEmpty(marsAuthorityCodes)) {
					//这里说明本次处理没有配置数据权限，这里无需处理视图层需要排除显示的字段，直接返回
					break excludedFieldBlock;
				}
				Set<String> marsAuthorityExcludedFields = marsAuthorityExcludedFieldDetailService.findByMarsAuthorityCodes(marsAuthorityCodes);
				
				if(CollectionUtils.isEmpty(marsAuthorityExcludedFields)) {
					//这里说明本次处理命中的数据权限项目中，没有设定任何需要排除显示的字段信息
					break excludedFieldBlock;
				}
				
				// The matched codes are joined with commas, so {name, phone} gives "name,phone" in
				// set iteration order. The header is set after the chain returns, so it only
				// reaches the client if the response is not yet committed.
				response.setHeader("MARS_AUTHORITY_EXCLUDED_FIELD", StringUtils.join(marsAuthorityExcludedFields, ","));
			}
		}
	}
	
	/**
	 * Tries eight header spellings in order and returns the first non-blank value. It returns null
	 * when none is present, or the last blank value read if some are blank.
	 */
	private String findHead(HttpServletRequest request) {
		String[] marsNameAry = { "MARS_LIST_CODE", 
				"mars_list_code",
				"Mars_List_Code",
				"Mars_list_code",
				"MARSLISTCODE",
				"marslistcode",
				"MarsListCode",
				"Marslistcode"
		};
		String listCode = null;
		for(String marsHeaderName : marsNameAry) {
			listCode = request.getHeader(marsHeaderName);
			if(!StringUtils.isBlank(listCode)) {
				break;
			}
		}
		
		return listCode;
		
	}

}
