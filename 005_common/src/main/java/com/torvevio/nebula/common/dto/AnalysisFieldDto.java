/*
 * Plain carrier for an API URL and its request method, both free strings with no validation or
 * normalisation of the method.
 */
package com.torvevio.nebula.common.dto;

/**
 * 需要分析返回值字段的接口：接口地址与请求方式
 */
public class AnalysisFieldDto {

    private String apiUrl;

    private String requestMethod;

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }
}
