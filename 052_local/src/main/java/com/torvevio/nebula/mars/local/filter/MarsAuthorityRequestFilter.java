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
import org.springframework.web.util.ContentCachingResponseWrapper;

@Component
public class MarsAuthorityRequestFilter extends OncePerRequestFilter {

    /**
     * Optional injection: the field stays null when no such service bean exists, and it is only
     * called when the context holds at least one matched code.
     */
    @Autowired(required = false)
    private MarsAuthorityExcludedFieldDetailService marsAuthorityExcludedFieldDetailService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        // The matcher is built on every request; any path it matches, e.g.
        // /v1/mars/authority/list, skips all context and header handling.
        String urlPatter = "/v1/mars/**";
        AntPathRequestMatcher antPathRequestMatcher = new AntPathRequestMatcher(urlPatter);
        //如果是MARS内部接口
        if (antPathRequestMatcher.matches(request)) {
            filterChain.doFilter(request, response);
            return;
        }
        // 获取到相应的listCode
        String listCode = findHead(request);
        // A missing or whitespace-only header means no list code, so no context is set up and the
        // original response is passed on unwrapped.
        if (StringUtils.isBlank(listCode)) {
            filterChain.doFilter(request, response);
            return;
        }

        MarsAuthorityContext marsAuthorityContext = MarsAuthorityContextHolder.getContext();
        // The body is held back until the excluded-field header is set, since a written body
        // commits the response and a header set after that never reaches the client.
        ContentCachingResponseWrapper cachingResponse = new ContentCachingResponseWrapper(response);
        try {
            marsAuthorityContext.setListCode(listCode);
            filterChain.doFilter(request, cachingResponse);
        } finally {
            // Read from the context object fetched before the chain ran; a null or empty set
            // causes no lookup and no header.
            Set<String> marsAuthorityCodes = marsAuthorityContext.getMatchedMarsAuthorityCodes();
            // 清除上下文
            MarsAuthorityContextHolder.clearContext();
            Set<String> marsAuthorityExcludedFields = CollectionUtils.isEmpty(marsAuthorityCodes) ? null
                    : marsAuthorityExcludedFieldDetailService.findByMarsAuthorityCodes(marsAuthorityCodes);
            if (!CollectionUtils.isEmpty(marsAuthorityExcludedFields)) {
                // Several fields are joined with commas, e.g. {"price","cost"} becomes
                // "price,cost" in the set's iteration order.
                cachingResponse.setHeader("MARS_AUTHORITY_EXCLUDED_FIELD", StringUtils.join(marsAuthorityExcludedFields, ","));
            }
            // Must run on every path: the client gets no body until this copies the buffered
            // content to the real response.
            cachingResponse.copyBodyToResponse();
        }
    }

    /**
     * Tries eight fixed spellings in array order and returns the first non-blank value. If none is
     * non-blank, it returns the last lookup's result, which may be null or blank, and the caller
     * treats both as absent.
     */
    private String findHead(HttpServletRequest request) {
        String[] marsNameAry = new String[]{"MARS_LIST_CODE",
                "mars_list_code",
                "Mars_List_Code",
                "Mars_list_code",
                "MARSLISTCODE",
                "marslistcode",
                "MarsListCode",
                "Marslistcode",};

        String listCode = null;
        for (String marsHeaderName : marsNameAry) {
            listCode = request.getHeader(marsHeaderName);
            if (!StringUtils.isBlank(listCode)) {
                break;
            }
        }
        return listCode;
    }
}
