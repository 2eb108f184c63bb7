/*
 * Maps interface_invoke_monitor_secret_item, the leaf of the monitor tree. Each row ties one path
 * expression and a list of request methods to a single InterfaceInvokeMonitorSecret through the
 * NOT NULL interface_invoke_monitor_secret_id column. The class holds data only, and no matching
 * happens in it.
 */
package com.torvevio.nebula.gateway.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 外部调用监控关联的路径加密授权关联表
 */
@ApiModel(
    value = "InterfaceInvokeMonitorSecretItem",
    description = "网关提供的外部系统接口监控模块所需要的映射关系记录信息，每一个secret的访问配置明细在这里进行描述"
)
@Entity
@Table(name = "interface_invoke_monitor_secret_item")
@org.hibernate.annotations.Table(
    appliesTo = "interface_invoke_monitor_secret_item",
    comment = "网关提供的外部系统接口监控模块所需要的映射关系记录信息，每一个secret的访问配置明细在这里进行描述"
)
public class InterfaceInvokeMonitorSecretItem extends UuidEntity {


  /**
   * 序列化编码
   */
  private static final long serialVersionUID = 1440845480722439190L;

  /**
   * 关联的加密授权信息
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "interface_invoke_monitor_secret_id", nullable = false)
  private InterfaceInvokeMonitorSecret secret;
  /**
   * 配置路径表达式，支持*这种通配符
   */
  @Column(name = "secret_expression", nullable = false, length = 255, columnDefinition = "VARCHAR(255) COMMENT '配置路径表达式，支持*这种通配符'")
  @ApiModelProperty(value = "配置路径表达式，支持*这种通配符")
  private String secretExpression;
  /**
   * 配置说明信息
   */
  @Column(name = "remark", nullable = false, length = 1024, columnDefinition = "VARCHAR(1024) COMMENT '配置说明信息'")
  @ApiModelProperty(value = "配置说明信息")
  private String remark;
  /**
   * 适配的请求方法，多个以“,”分割
   */
  @Column(name = "methods", nullable = false, length = 256, columnDefinition = "VARCHAR(256) COMMENT '适配的请求方法，多个以“,”分割'")
  @ApiModelProperty(value = "适配的请求方法，多个以“,”分割")
  private String methods;

  /**
   * This is the lazily fetched owning side of the link. The parent's items set reflects it only
   * once reloaded from the database or kept in step by hand.
   */
  public InterfaceInvokeMonitorSecret getSecret() {
    return secret;
  }

  /**
   * Stored as entered, up to 255 characters, and this class neither validates nor compiles the
   * expression.
   */
  public String getSecretExpression() {
    return secretExpression;
  }

  public String getRemark() {
    return remark;
  }

  /**
   * Returns the raw comma-separated string, for example "GET,POST", of at most 256 characters.
   * Callers must split it themselves.
   */
  public String getMethods() {
    return methods;
  }

  /**
   * Sets the foreign key written on flush. A null here breaks the NOT NULL join column at insert
   * time.
   */
  public void setSecret(InterfaceInvokeMonitorSecret secret) {
    this.secret = secret;
  }

  public void setSecretExpression(String secretExpression) {
    this.secretExpression = secretExpression;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setMethods(String methods) {
    this.methods = methods;
  }


}
