package com.torvevio.nebula.common.interceptor;

import feign.RequestTemplate;

/**
 * Implementations receive the Feign request template and may modify it in place.
 */
public interface NebulaRequestInterceptor {

    void apply(RequestTemplate template);
}
