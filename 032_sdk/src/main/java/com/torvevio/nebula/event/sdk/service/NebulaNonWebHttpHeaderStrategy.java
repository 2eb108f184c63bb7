/*
 * Strategy that writes entries into a given Spring HttpHeaders object.
 */
package com.torvevio.nebula.event.sdk.service;

import org.springframework.http.HttpHeaders;

public interface NebulaNonWebHttpHeaderStrategy {

    void fill(HttpHeaders httpHeaders);
}
