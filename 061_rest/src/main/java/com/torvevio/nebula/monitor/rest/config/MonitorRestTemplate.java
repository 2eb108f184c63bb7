/*
 * A RestTemplate subtype built over a given request factory, giving the monitor client its own
 * bean type to inject.
 */
package com.torvevio.nebula.monitor.rest.config;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class MonitorRestTemplate extends RestTemplate {

    public MonitorRestTemplate(ClientHttpRequestFactory httpClient) {
        super(httpClient);
    }

}
