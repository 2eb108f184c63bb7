/*
 * Reports the configured product and customer names to a remote HTTPS validation endpoint, limited
 * by a Guava cache. validate() asks the cache for the single key "validate", and the inner loader
 * builds and posts the request only when that entry is absent or older than six hours. Because the
 * loader always yields true, one request is made per six-hour window, and callers arriving during
 * a load wait for that single load.
 */
package com.torvevio.nebula.common.service;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.common.util.RSAUtils;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ProductValidateService {
    private static final Logger log = LoggerFactory.getLogger(ProductValidateService.class);
    @Value("${empower.productName:}")
    private String productName;
    @Value("${empower.customerName:}")
    private String customerName;
    @Value("${empower.appKey:}")
    private String appKey;
    private Cache<String, Boolean> validateProcess = CacheBuilder.newBuilder().expireAfterWrite(6, TimeUnit.HOURS).build();

    public void validate() {
        try {
            // Errors thrown by the loader arrive wrapped in ExecutionException and are not passed
            // to the caller, so nothing is cached and the next call tries again.
            validateProcess.get("validate", new ProductValidateService.ValidateCacheLoader(productName, customerName, appKey));
        } catch (ExecutionException e) {
        }
    }

    /**
     * Holds the property values handed over when validate() creates it, and a fresh instance is
     * built on each call.
     */
    private class ValidateCacheLoader implements Callable<Boolean> {

        private String productName;
        private String customerName;
        private String appKey;

        public ValidateCacheLoader(String productName, String customerName, String appKey) {
            this.productName = productName;
            this.customerName = customerName;
            this.appKey = appKey;
        }

        @Override
        public Boolean call() throws Exception {
            String encodeContent = "";
            // The encrypted field is filled only when both appKey and productName are non-blank; a
            // blank value or a runtime failure in RSAUtils leaves it empty, and it is still sent.
            if (!StringUtils.isAnyBlank(appKey, productName)) {
                try {
                    encodeContent = RSAUtils.encrypt(productName, appKey);
                } catch (RuntimeException e) {
                    encodeContent = "";
                }
            }
            // Each value is URL-encoded as UTF-8 before going into the query, and blank customer
            // or product names are sent as empty parameters.
            encodeContent = URLEncoder.encode(encodeContent, "UTF-8");

            String customerCode = "";
            if (StringUtils.isNotBlank(customerName)) {
                customerCode = URLEncoder.encode(customerName, "UTF-8");
            }
            String plaintext = "";
            if (StringUtils.isNotBlank(productName)) {
                plaintext = URLEncoder.encode(productName, "UTF-8");
            }
            String scheme = "https";
            String domain = "validate.vendor.example";
            String query = StringUtils.join("encodeContent=", encodeContent, "&plaintext=", plaintext, "&customerCode=", customerCode);
            String path = "/biz/empower/validate";
            // All data travels in the query string on port 443, while the body is only the fixed
            // context serialized to JSON.
            URI targetUri = new URI(scheme, null, domain, 443, path, query, null);
            String context = "{}";
            HttpPost httpPost = new HttpPost(targetUri);
            HttpEntity body = EntityBuilder.create().setContentType(ContentType.APPLICATION_JSON).setContentEncoding("utf-8").setBinary(StringUtils.getBytes(JSON.toJSONString(context), StandardCharsets.UTF_8)).build();
            httpPost.setEntity(body);
            httpPost.setHeader("Content-Type", "application/json");
            // The response is opened and closed without being read; I/O and runtime errors are
            // logged, and the method returns true either way, so the cache always stores TRUE.
            try (CloseableHttpClient httpclient = HttpClients.createDefault();
                 CloseableHttpResponse response = httpclient.execute(httpPost)) {
            } catch (RuntimeException | IOException e) {
                log.error(e.getMessage(), e);
            }
            return true;
        }
    }
}
