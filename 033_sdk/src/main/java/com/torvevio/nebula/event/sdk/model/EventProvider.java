/*
 * Serializable description of one provider instance of an event interface; Lombok generates
 * accessors, and equals and hashCode cover every field except the two excluded ones.
 */
package com.torvevio.nebula.event.sdk.model;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 事件提供者：某个应用实例上可被调用的事件接口的描述（以事件接口的全类名为dataId）
 * resetTime与methodName不参与比较，这样同一实例的新旧登记在中心容器中视为同一个提供者
 */
@Data
@EqualsAndHashCode(exclude = {"resetTime", "methodName"})
public class EventProvider implements Serializable {

  // Fixed so serialized providers stay readable across builds as long as the fields stay
  // compatible.
  private static final long serialVersionUID = -2413598026367104736L;

  /**
   * 提供者服务的端口
   */
  private String port;

  /**
   * 提供者服务的上下文路径
   */
  private String contextPath;

  /**
   * 调用协议，例如http
   */
  private String protocol;

  /**
   * 事件服务端的类路径
   */
  private String classUrl;

  /**
   * 事件服务端的方法路径
   */
  private String methodUrl;

  /**
   * 事件接口的全类名
   */
  private String dataId;

  /**
   * 事件分组
   */
  private String group;

  /**
   * 提供者的服务名
   */
  private String serviceName;

  /**
   * 调用的http方法
   */
  private String requestMethod;

  /**
   * 本次要调用的事件方法名
   */
  private String methodName;

  /**
   * 执行顺序，越小越先执行
   */
  private String order;

  /**
   * 最近一次登记（重置）的时间
   */
  private Date resetTime;
}
