/*
 * Elasticsearch document stored in the index log_interface_monitor_archive, with getters, setters,
 * equals and toString generated by Lombok @Data. Keyword fields are indexed as one unanalyzed
 * term, so queries on them match only the exact whole value. Text fields that name ik_max_word are
 * split by that analyzer for full-text search. The three time fields and retryCount start at 0
 * rather than null, so an unset value is written as 0.
 */
package com.torvevio.nebula.monitor.local.elasticsearch.modle;

import lombok.Data;
import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

/**
 * 已归档的接口调用日志：与LogInfo的字段一一对应（请求头、cookie等以其已拼接好的文本保存），存放在归档索引中
 */
@Document(indexName = "log_interface_monitor_archive")
@Data
public class LogInfoArchive {


  /**
   * 日志 ID
   */
  @Id
  private String logId;

  /**
   * 租户 code
   */
  @Field(type = FieldType.Keyword)
  private String tenantCode;

  /**
   * 调用类型
   */
  @Field(type = FieldType.Integer)
  private Integer invokeType;

  /**
   * Keyword: filters on this field match only the exact stored value.
   */
  @Field(type = FieldType.Keyword)
  private String sysName;

  /**
   * Keyword like sysName, so a partial description does not match.
   */
  @Field(type = FieldType.Keyword)
  private String sysDesc;

  /**
   * 调用来源服务域名
   */
  @Field(type = FieldType.Keyword)
  private String sourceDomain;

  /**
   * 调用来源服务系统名称
   */
  @Field(type = FieldType.Keyword)
  private String sourceSysName;

  /**
   * 调用来源服务系统描述
   */
  @Field(type = FieldType.Keyword)
  private String sourceSysDesc;

  /**
   * 调用目标服务系统域名
   */
  @Field(type = FieldType.Keyword)
  private String targetDomain;

  /**
   * Keyword: searches need the full stored value.
   */
  @Field(type = FieldType.Keyword)
  private String targetScheme;

  /**
   * Keyword, so the path is one term and word-level search inside it does not match.
   */
  @Field(type = FieldType.Keyword)
  private String targetPath;

  /**
   * 调用目标服务系统端口号
   */
  @Field(type = FieldType.Integer)
  private Integer targetPort;

  /**
   * 调用目标服务系统名称
   */
  @Field(type = FieldType.Keyword)
  private String targetSysName;

  /**
   * 远程调用重试次数：0 次即为不重试（不一定有）
   */
  private Integer retryCount = 0;

  /**
   * 请求方式，如 POST、GET等
   */
  @Field(type = FieldType.Keyword)
  private String requestMethod;

  /**
   * Keyword: the joined cookie text is indexed as a single term. This differs from
   * responseCookies, which is tokenized with ik_max_word.
   */
  @Field(type = FieldType.Keyword)
  private String requestCookies;

  /**
   * 请求头部内容
   */
  @Field(type = FieldType.Text, analyzer = "ik_max_word")
  private String requestHeaders;

  /**
   * 查询参数内容
   */
  @Field(type = FieldType.Text, analyzer = "ik_max_word")
  private String requestParam;

  /**
   * 请求体内容（不一定有）
   */
  @Field(type = FieldType.Text, analyzer = "ik_max_word")
  private String requestBody;

  /**
   * 远程服务响应状态码
   */
  @Field(type = FieldType.Integer)
  private Integer responseStatusCode;

  /**
   * Text with no analyzer named, so the index's default analyzer applies here instead of
   * ik_max_word.
   */
  @Field(type = FieldType.Text)
  private String responseStatusText;

  /**
   * 远程服务响应内容（不一定有）
   */
  @Field(type = FieldType.Text, analyzer = "ik_max_word")
  private String responseBody;

  /**
   * Tokenized with ik_max_word, so a single cookie name or value inside the joined text can be
   * searched.
   */
  @Field(type = FieldType.Text, analyzer = "ik_max_word")
  private String responseCookies;

  /**
   * Tokenized like requestHeaders, so one header name or value inside the joined text can be
   * matched.
   */
  @Field(type = FieldType.Text, analyzer = "ik_max_word")
  private String responseHeaders;

  /**
   * 调用目标服务系统发送请求的时间
   */
  @Field(type = FieldType.Long)
  private Long requestTime = 0L;

  /**
   * 调用目标服务系统响应的时间
   */
  @Field(type = FieldType.Long)
  private Long responseTime = 0L;

  /**
   * 请求耗费时间
   */
  @Field(type = FieldType.Long)
  private Long executeTime = 0L;
}
