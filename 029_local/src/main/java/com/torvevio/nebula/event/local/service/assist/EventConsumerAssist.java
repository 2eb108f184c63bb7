/*
 * Builds the HTTP headers sent along with an outgoing event call. getHttpHeaders copies the
 * headers of the current servlet request when the thread has one. When there is none, every
 * registered NebulaNonWebHttpHeaderStrategy fills the headers instead. transmit adds a
 * NON_WEB_REQUEST header carrying the tenant code, account and roles of the current Spring
 * Security authentication. The static methods reach the strategy beans through a static copy made
 * in init, so they see the strategies only after this bean has been constructed.
 */
package com.torvevio.nebula.event.local.service.assist;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.event.sdk.service.NebulaNonWebHttpHeaderStrategy;

import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class EventConsumerAssist {
    private static final Logger log = LoggerFactory.getLogger(EventConsumerAssist.class);

    /**
     * Optional injection: stays null when no strategy bean exists.
     */
    @Autowired(required = false)
    private List<NebulaNonWebHttpHeaderStrategy> strategyList;

    /**
     * Static copy of strategyList, so the static getHttpHeaders can use the beans. It is null
     * until init runs, and also when no strategy exists.
     */
    private static List<NebulaNonWebHttpHeaderStrategy> staticStrategyList;

    @PostConstruct
    public void init() {
        staticStrategyList = strategyList;
    }

    public static void transmit(HttpHeaders header) {
        if (SecurityContextHolder.getContext() == null || SecurityContextHolder.getContext().getAuthentication() == null) {
            return;
        }
        Authentication authentication =
                SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            return;
        }
        Object details = authentication.getDetails();
        if (details == null) {
            return;
        }

        // Converting details to JSON lets tenantCode and account be read by key whatever class
        // details has. A missing key gives null, which is still written to the header.
        JSONObject jsonObject = JsonUtils.toJSONObject(details);
        String tenantCode = jsonObject.getString("tenantCode");
        String account = jsonObject.getString("account");

        Collection<? extends GrantedAuthority> grantedAuthority = authentication.getAuthorities();

        // No header is added when the authentication has no authorities, even if tenant and
        // account are known.
        if (CollectionUtils.isEmpty(grantedAuthority)) {
            return;
        }

        // Authorities ROLE_A and ROLE_B become roles ["ROLE_A","ROLE_B"], in the order
        // getAuthorities returns them.
        String[] roles = grantedAuthority.stream().map(GrantedAuthority::getAuthority).toArray(String[]::new);

        JSONObject authorizationVo = new JSONObject();
        authorizationVo.put("tenantCode", tenantCode);
        authorizationVo.put("account", account);
        authorizationVo.put("roles", Arrays.asList(roles));

        // add appends rather than replaces, so calling transmit twice on the same headers gives
        // two NON_WEB_REQUEST values.
        header.add("NON_WEB_REQUEST", authorizationVo.toJSONString());
    }

    public static HttpHeaders getHttpHeaders() {
        HttpHeaders header = new HttpHeaders();
        RequestAttributes requestAttributes = null;
        try {
            // currentRequestAttributes throws IllegalStateException when no request is bound to
            // the thread, which sends control to the strategy branch below.
            requestAttributes = RequestContextHolder.currentRequestAttributes();
            ServletRequestAttributes attributes = (ServletRequestAttributes) requestAttributes;
            HttpServletRequest request = attributes.getRequest();
            Enumeration<String> headerNames = request.getHeaderNames();
            if (headerNames != null) {
                while (headerNames.hasMoreElements()) {
                    String name = headerNames.nextElement();
                    // getHeader returns only the first value of a header that has several, so
                    // extra values are not copied.
                    String values = request.getHeader(name);
                    // Content-Length is dropped because the outgoing body differs, and
                    // Content-Type is forced to JSON, whatever the header name's case.
                    if (name.equalsIgnoreCase("content-length")) {
                        continue;
                    }
                    if (name.equalsIgnoreCase("content-type")) {
                        header.add(name, "application/json");
                        continue;
                    }

                    header.add(name, values);
                }
            }
        } catch (IllegalStateException e) {
            // With no request and no strategies, the empty headers are returned at once and the
            // log line below is skipped.
            if (CollectionUtils.isEmpty(staticStrategyList)) {
                return header;
            }
            // Strategies run in the order of the injected list; each adds to the same headers, so
            // a later one can add further values under a name already set.
            for (NebulaNonWebHttpHeaderStrategy strategy : staticStrategyList) {
                strategy.fill(header);
            }
        }
        // only header names are logged, values may carry credentials
        log.info("事件提交前的header，nebula:event:header:{}", header.keySet());
        return header;
    }
}
