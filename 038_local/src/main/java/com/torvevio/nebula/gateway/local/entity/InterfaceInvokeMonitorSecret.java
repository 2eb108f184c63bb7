/*
 * Maps interface_invoke_monitor_secret, the middle level of the monitor tree. Each row belongs to
 * exactly one InterfaceInvokeMonitor through the NOT NULL interface_invoke_monitor_id column, and
 * it owns a set of InterfaceInvokeMonitorSecretItem path entries. Each row carries a secret string
 * and its own expiry time.
 */
package com.torvevio.nebula.gateway.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 外部调用监控加密密钥表实体
 */
@ApiModel(
    value = "InterfaceInvokeMonitorSecret",
    description = "网关提供的外部系统接口监控模块所需要的映射关系记录信息，每一个secret在这里进行描述"
)
@Entity
@Table(name = "interface_invoke_monitor_secret")
@org.hibernate.annotations.Table(
    appliesTo = "interface_invoke_monitor_secret",
    comment = "网关提供的外部系统接口监控模块所需要的映射关系记录信息，每一个secret在这里进行描述"
)
public class InterfaceInvokeMonitorSecret extends UuidEntity {

  /**
   * 序列化编码
   */
  private static final long serialVersionUID = 1440845480722439190L;

  /***
   * 所属的接口调用监控信息
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "interface_invoke_monitor_id", nullable = false)
  @ApiModelProperty(value = "本次调用相关的，网关内部的某个顶级租户编号，根据租户编号可以找到对应的资源桶信息")
  private InterfaceInvokeMonitor interfaceInvokeMonitor;

  /**
   * 加密授权串
   */
  @Column(name = "secret", nullable = false, length = 512, columnDefinition = "VARCHAR(512) COMMENT '本次调用相关的，网关租户名称'")
  @ApiModelProperty(value = "本次调用相关的，网关租户名称")
  private String secret;

  /**
   * 有效期失效时间
   */
  @Column(name = "expire_time", nullable = false, columnDefinition = "DATETIME COMMENT '有效期失效时间'")
  @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  @ApiModelProperty(value = "有效期失效时间")
  private Date expireTime;

  /**
   * 关联的路径配置详情
   */
  @OneToMany(fetch = FetchType.LAZY, mappedBy = "secret")
  @ApiModelProperty(value = "关联的路径配置详情")
  private Set<InterfaceInvokeMonitorSecretItem> items;

  /**
   * Lazily fetched, so outside a persistence context this may be an uninitialised proxy whose
   * non-id fields cannot be loaded.
   */
  public InterfaceInvokeMonitor getInterfaceInvokeMonitor() {
    return interfaceInvokeMonitor;
  }

  public String getSecret() {
    return secret;
  }

  /**
   * This expiry is stored per secret and is separate from the parent's expireTime. Nothing here
   * relates the two.
   */
  public Date getExpireTime() {
    return expireTime;
  }

  public Set<InterfaceInvokeMonitorSecretItem> getItems() {
    return items;
  }

  /**
   * This is the side JPA persists: on flush, the parent's id is written to
   * interface_invoke_monitor_id, and a null fails the NOT NULL constraint. The parent's secrets
   * set is not updated here.
   */
  public void setInterfaceInvokeMonitor(InterfaceInvokeMonitor interfaceInvokeMonitor) {
    this.interfaceInvokeMonitor = interfaceInvokeMonitor;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }

  @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
  public void setExpireTime(Date expireTime) {
    this.expireTime = expireTime;
  }

  /**
   * Each item's own secret field owns the join column, so each item needs setSecret for the link
   * to be saved.
   */
  public void setItems(Set<InterfaceInvokeMonitorSecretItem> items) {
    this.items = items;
  }

}
