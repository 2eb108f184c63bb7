/*
 * Turns the parts of a Spring HttpRequest into lists of "key=value" strings for recording.
 * buildQueryParamsMap splits the URI's query into a multi-value map, keeping keys in order of
 * first appearance. buildQueryParams flattens that map into one string per key. buildHeaderParams
 * does the same for headers, making one string per header value.
 */
package com.torvevio.nebula.monitor.rest.utils;

import com.google.common.collect.Lists;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.util.CollectionUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * HttpRequestUtils请求工具类
 */
public class HttpRequestUtils {

    public static MultiValueMap<String, String> buildQueryParamsMap(HttpRequest httpRequest) {
        final MultiValueMap<String, String> queryParamMapping = new LinkedMultiValueMap<>();

        final URI uri = httpRequest.getURI();
        //①?a=b&a=c ,②?a=b ,③?AAAA
        final String query = uri.getQuery();
        if (query == null) {
            return queryParamMapping;
        }
        // A query with at least one '=' is split on '&' and then only on the first '='. So
        // "a=b&a=c&x=1=2&f" yields a→[b,c], x→[1=2] and f→[""]. A query with no '=' at all, such
        // as "AAAA", is stored whole under the empty key.
        if (query.contains("=")) {
            String[] paramArray = query.split("&");
            for (String param : paramArray) {
                String[] row = param.split("=", 2);
                queryParamMapping.add(row[0], row.length > 1 ? row[1] : "");
            }
        } else if (!query.contains("=")) {
            //取value值
            queryParamMapping.add("", query);
        }
        return queryParamMapping;
    }

    /**
     * 获取查询参数的数组，键值对用等于号进行分割
     *
     * @param httpRequest
     * @return http请求中的查询参数数组
     */
    public static List<String> buildQueryParams(HttpRequest httpRequest) {
        final List<String> queryParamValues = Lists.newArrayList();
        final MultiValueMap<String, String> queryParamMapping = buildQueryParamsMap(httpRequest);
        for (Map.Entry<String, List<String>> row : queryParamMapping.entrySet()) {
            final List<String> value = row.getValue();
            // StringUtils.join with several arguments joins their toString values with no
            // separator. So a repeated key a→[b,c] becomes "a=[b, c]", a single value gives "a=b",
            // and the query with no '=' gives "=AAAA".
            if (value.size() > 1) {
                queryParamValues.add(StringUtils.join(row.getKey(), "=", value));
            } else {
                queryParamValues.add(StringUtils.join(row.getKey(), "=", value.get(0)));
            }
        }
        return queryParamValues;
    }

    /**
     * 获取请求头参数的数组，键值对用等于号进行分割
     *
     * @param httpHeaders Http headers
     * @return http请求中的请求头参数数组
     */
    public static List<String> buildHeaderParams(HttpHeaders httpHeaders) {
        final List<String> headerParamValues = Lists.newArrayList();
        for(Map.Entry<String, List<String>> httpHeaderItem : httpHeaders.entrySet()) {
            final String headerName = httpHeaderItem.getKey();
            final List<String> headerValues = httpHeaderItem.getValue();
            // Headers with no values are skipped. Each other value becomes its own entry ending in
            // ';' and the platform line separator, so an Accept header with two values gives two
            // entries.
            if(CollectionUtils.isEmpty(headerValues)) {
                continue;
            }
            for(String headerValue : headerValues) {
                headerParamValues.add(StringUtils.join(headerName, "=", headerValue, ";", System.lineSeparator()));
            }
        }
        return headerParamValues;
    }
}
