/*
 * Holds an interface path and a request method as one pair for permission checks; it is a plain
 * mutable holder with no validation, so either field can be null.
 */
package com.torvevio.nebula.monitor.local.model;

/**
 * 权限接口Model
 * <p>
 *     权限控制的路径+请求方式
 * </p>
 *
 */
public class AuthInterfaceModel {

    /**接口路径*/
    private String interfaceUrl;

    /**请求方式*/
    private String requestMethod;

    public String getInterfaceUrl() {
        return interfaceUrl;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setInterfaceUrl(final String interfaceUrl) {
        this.interfaceUrl = interfaceUrl;
    }

    public void setRequestMethod(final String requestMethod) {
        this.requestMethod = requestMethod;
    }

}
