/*
 * Checks whether a request URI matches a handler registered in Spring MVC. The URI is cut down to
 * its path and the context path is removed from the front. The result is then compared by exact
 * string against the direct paths of every registered request mapping. The method returns true at
 * the first match. It returns false when the URI is blank or nothing matches.
 */
package com.torvevio.nebula.monitor.rest.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * UrlValidateUtils
 */
public class UrlValidateUtils {
    private static final Logger log = LoggerFactory.getLogger(UrlValidateUtils.class);

    public static Boolean buildUrlValidate(String requestURI, String contextPath, RequestMappingHandlerMapping requestMappingHandlerMapping) {
        if (StringUtils.isBlank(requestURI)) {
            log.error("未获取到url路径!");
            return false;
        }

        // contextPath must not be null. It is lowercased and matched against the request path
        // without regard to case, so "/App/x" is stripped of "/app".
        contextPath = contextPath.toLowerCase();

        final String resolveLookUpPath = getPath(requestURI, contextPath);

        final Map<RequestMappingInfo, HandlerMethod> handlerMethods = requestMappingHandlerMapping.getHandlerMethods();
        for (Map.Entry<RequestMappingInfo, HandlerMethod> handlerMethodEntry : handlerMethods.entrySet()) {
            final RequestMappingInfo requestMappingInfo = handlerMethodEntry.getKey();
            final Set<String> directPaths = requestMappingInfo.getDirectPaths();
            if (!directPaths.contains(resolveLookUpPath)) {
                continue;
            }

            log.info("requestMappingInfo ===>{}", requestMappingInfo);
            return true;
        }
        return false;
    }

    /**
     * A relative URI gets a placeholder local origin only so java.net.URL can parse it, and just
     * the path is kept. So "api/v1?x=1" becomes "/api/v1", dropping the query and fragment. A
     * malformed URL makes Validate.isTrue throw IllegalArgumentException.
     */
    private static String getPath(String url, String contextPath) {
        final String tempUrl;
        if (url.toLowerCase().startsWith("http")) {
            tempUrl = url;
        } else if (url.startsWith("/")) {
            tempUrl = "http://127.0.0.1" + url;
        } else {
            tempUrl = "http://127.0.0.1/" + url;
        }
        String resolvedLookUpPath = null;
        try {
            final URL urlObj = new URL(tempUrl);
            resolvedLookUpPath = urlObj.getPath();
        } catch (MalformedURLException e) {
            Validate.isTrue(false, "URL转换失败，请检查，%s", url);
        }
        // The context path is removed only on a segment boundary. With "/app", "/app/x" becomes
        // "/x" and "/app" becomes "", but "/apple" is left whole.
        if (StringUtils.startsWithIgnoreCase(resolvedLookUpPath, contextPath)
                && (resolvedLookUpPath.length() == contextPath.length()
                        || resolvedLookUpPath.charAt(contextPath.length()) == '/')) {
            resolvedLookUpPath = resolvedLookUpPath.substring(contextPath.length());
        }
        return resolvedLookUpPath;
    }

}
