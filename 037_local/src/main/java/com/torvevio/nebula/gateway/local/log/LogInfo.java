/*
 * Holds one proxied HTTP exchange as an Elasticsearch document in the gateway_interface_monitor
 * index, with the log id as the document id. Tenant, domains, request cookies, protocol, port and
 * status code are keyword fields, indexed as exact values for filtering. Parameters, headers,
 * bodies and response cookies are full text analysed with ik_max_word. The listener fills the
 * request fields when a request is proxied and the response fields later on the same instance. The
 * clean task deletes documents by requestTime. Jackson writes both date fields as yyyy-MM-dd
 * HH:mm:ss in GMT+8.
 */
package com.torvevio.nebula.gateway.local.log;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 由于日志对象需要将大量的日志
 * 持久化到elasticSearch中，因此这里使用spring data的ES支持
 * 将这个对象进行持久化
 *
 *
 */
@Document(indexName = "gateway_interface_monitor")
public class LogInfo {

    /**
     * 日志唯一ID
     */
    @Id
    private String logId;
    /**
     * 所属虚拟企业的租户（多租户条件）
     */
    @Field(type = FieldType.Keyword)
    private String tenantCode;
    /**
     * 日志监控项名称
     */
    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String monitorName;
    /**
     * 来源域名
     */
    @Field(type = FieldType.Keyword)
    private String sourceDomain;
    /**
     * 请求时间
     * JSONFormat 用于序列化的时候的日期时间格式
     * DateTimeFormat 用于反序列化的时候的
     */
    @Field(type = FieldType.Date)
    @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date requestTime;
    /**
     * 请求cookies
     * 将cookies中的所有数据分别存储在各行中
     */
    @Field(type = FieldType.Keyword)
    private String requestCookies;
    /**
     * 请求的参数
     * 对于请求参数的每个参数，分别存放在各个行中
     */
    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String requestParam;
    /**
     * 请求的请求头
     * 对于请求头的每个请求头的值，各存放在一行中
     */
    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String requestHeaders;
    /**
     * 请求体的内容
     */
    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String requestBody;
    /**
     * 调用类型
     * 2：网关Agent调用
     */
    @Field(type = FieldType.Integer)
    private Integer invokeType;
    /**
     * 目标域名；
     * 可能是一个域名，也可能是一个ip地址
     */
    @Field(type = FieldType.Keyword)
    private String targetDomain;
    /**
     * 目标地址访问的协议
     */
    @Field(type = FieldType.Keyword)
    private String targetAgreement;
    /**
     * 目标端口
     */
    @Field(type = FieldType.Keyword)
    private Integer targetPort;
    /**
     * 返回时间
     * JSONFormat 用于序列化的时候的日期时间格式
     * DateTimeFormat 用于反序列化的时候的
     */
    @Field(type = FieldType.Date)
    @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date responseTime;
    /**
     * 返回内容的http状态码
     */
    @Field(type = FieldType.Keyword)
    private Integer responseCode;
    /**
     * 返回的响应体的内容
     */
    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String responseBody;
    /**
     * 返回内容的cookies
     * 将cookies中的所有数据分别存储在各行中
     */
    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String responseCookies;
    /**
     * 返回内容的headers
     * 将headers中的所有数据分别存储在各行中
     */
    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String responseHeaders;

    /**
     * The listener copies this from the exchange's log id attribute, so the request-time and
     * response-time saves of one exchange carry the same id.
     */
    public String getLogId() {
        return logId;
    }

    /**
     * Keyword field, so searches for a tenant match the whole code exactly, not individual words
     * in it.
     */
    public String getTenantCode() {
        return tenantCode;
    }

    public String getMonitorName() {
        return monitorName;
    }

    /**
     * Host part of the incoming request URI. onProxyResponse reads it back to look up the monitor
     * mapping a second time.
     */
    public String getSourceDomain() {
        return sourceDomain;
    }

    /**
     * The daily clean task filters on this field. The listener sets it to the moment the request
     * was proxied.
     */
    public Date getRequestTime() {
        return requestTime;
    }

    /**
     * Each cookie becomes name=value; followed by the line separator, and the lines are
     * concatenated with no extra delimiter. The value is an empty string when the request had no
     * cookies.
     */
    public String getRequestCookies() {
        return requestCookies;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public String getRequestHeaders() {
        return requestHeaders;
    }

    /**
     * UTF-8 text of the raw request body, or an empty string when the body was null or zero
     * length.
     */
    public String getRequestBody() {
        return requestBody;
    }

    /**
     * For listener-built documents this is always 2, because the listener returns early for any
     * other invoke type.
     */
    public Integer getInvokeType() {
        return invokeType;
    }

    /**
     * Copied from the monitor mapping, not taken from where the request was actually routed.
     */
    public String getTargetDomain() {
        return targetDomain;
    }

    public String getTargetAgreement() {
        return targetAgreement;
    }

    /**
     * Stored as a keyword, so searches match the port as an exact term, not as a numeric range.
     */
    public Integer getTargetPort() {
        return targetPort;
    }

    /**
     * Null until onProxyResponse fills it in; a document saved from the request callback alone has
     * no response fields.
     */
    public Date getResponseTime() {
        return responseTime;
    }

    /**
     * Also a keyword, so a status such as 404 is matched as the exact term 404.
     */
    public Integer getResponseCode() {
        return responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    /**
     * Uses the same name=value; line format as requestCookies, but is analysed as text here, while
     * requestCookies is a keyword.
     */
    public String getResponseCookies() {
        return responseCookies;
    }

    public String getResponseHeaders() {
        return responseHeaders;
    }

    public void setLogId(final String logId) {
        this.logId = logId;
    }

    public void setTenantCode(final String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public void setMonitorName(final String monitorName) {
        this.monitorName = monitorName;
    }

    public void setSourceDomain(final String sourceDomain) {
        this.sourceDomain = sourceDomain;
    }

    /**
     * The setter repeats the field's format, so Jackson reads the value as yyyy-MM-dd HH:mm:ss in
     * GMT+8; a time of 08:00:00 there is 00:00:00 UTC.
     */
    @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    public void setRequestTime(final Date requestTime) {
        this.requestTime = requestTime;
    }

    public void setRequestCookies(final String requestCookies) {
        this.requestCookies = requestCookies;
    }

    public void setRequestParam(final String requestParam) {
        this.requestParam = requestParam;
    }

    public void setRequestHeaders(final String requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setRequestBody(final String requestBody) {
        this.requestBody = requestBody;
    }

    public void setInvokeType(final Integer invokeType) {
        this.invokeType = invokeType;
    }

    public void setTargetDomain(final String targetDomain) {
        this.targetDomain = targetDomain;
    }

    public void setTargetAgreement(final String targetAgreement) {
        this.targetAgreement = targetAgreement;
    }

    public void setTargetPort(final Integer targetPort) {
        this.targetPort = targetPort;
    }

    /**
     * Uses the same pattern and zone as setRequestTime, so the request and response times are read
     * consistently.
     */
    @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    public void setResponseTime(final Date responseTime) {
        this.responseTime = responseTime;
    }

    public void setResponseCode(final Integer responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseBody(final String responseBody) {
        this.responseBody = responseBody;
    }

    public void setResponseCookies(final String responseCookies) {
        this.responseCookies = responseCookies;
    }

    public void setResponseHeaders(final String responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
