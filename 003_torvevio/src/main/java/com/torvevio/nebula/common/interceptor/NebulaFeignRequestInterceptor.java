package com.torvevio.nebula.common.interceptor;

import feign.RequestTemplate;

import org.springframework.core.Ordered;
import org.springframework.http.HttpHeaders;

/**
 * Implementations receive the Feign request template and may modify it in place.
 */
public interface NebulaFeignRequestInterceptor extends Ordered {

    void apply(RequestTemplate template);

    /**
     * Whether the template already carries session headers (any header beyond the content
     * negotiation ones that the Feign client itself declares).
     */
    default boolean existed(RequestTemplate template) {
        return template.headers().keySet().stream().anyMatch(name -> !HttpHeaders.CONTENT_TYPE.equalsIgnoreCase(name)
                && !HttpHeaders.ACCEPT.equalsIgnoreCase(name));
    }
}
