/*
 * Maps the interface_invoke_monitor table as a JPA entity, with one row per tenant holding the
 * tenant's name, an app key pair, a validity window and a remark. It is the parent of
 * InterfaceInvokeMonitorSecret rows, which in turn parent InterfaceInvokeMonitorSecretItem rows,
 * giving a three-level tree of monitor, secret and path item. The accessors only read and write
 * fields. Column constraints and the JSON date format come from the annotations, not from logic
 * here.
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
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 外部调用监控主表实体
 */
@ApiModel(
    value = "InterfaceInvokeMonitor",
    description = "网关提供的外部系统接口监控模块所需要的映射关系记录信息"
)
@Entity
@Table(name = "interface_invoke_monitor")
@org.hibernate.annotations.Table(
    appliesTo = "interface_invoke_monitor",
    comment = "网关提供的外部系统接口监控模块所需要的映射关系记录信息"
)
public class InterfaceInvokeMonitor extends UuidEntity {

  /**
   * 序列化编码
   */
  private static final long serialVersionUID = 1440845480722439190L;
  /**
   * 网关内部的某个顶级租户编号
   */
  @Column(name = "tenant_code", nullable = false, unique = true, length = 255, columnDefinition = "VARCHAR(255) COMMENT '网关内部的某个顶级租户编号'")
  @ApiModelProperty(value = "网关内部的某个顶级租户编号")
  private String tenantCode;
  /**
   * 本次调用相关的，网关租户名称
   */
  @Column(name = "tenant_name", nullable = false, length = 255, columnDefinition = "VARCHAR(255) COMMENT '本次调用相关的，网关租户名称'")
  @ApiModelProperty(value = "本次调用相关的，网关租户名称")
  private String tenantName;
  /**
   * 利用AES加密所使用加密串的公钥信息
   */
  @Column(name = "app_key", nullable = false, unique = true, length = 512, columnDefinition = "VARCHAR(512) COMMENT '利用AES加密所使用加密串的公钥信息'")
  @ApiModelProperty(value = "利用AES加密所使用加密串的公钥信息")
  private String appKey;
  /**
   * 利用AES加密所使用加密串的私钥信息
   */
  @Column(name = "app_key_private", nullable = false, length = 2048, columnDefinition = "VARCHAR(2048) COMMENT '利用AES加密所使用加密串的私钥信息（不做公开）'")
  @ApiModelProperty(value = "利用AES加密所使用加密串的私钥信息（不做公开）")
  private String appKeyPrivate;
  /**
   * 有效期起作用时间
   */
  @Column(name = "effective_time", nullable = false, columnDefinition = "DATETIME COMMENT '有效期起作用时间'")
  @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  @ApiModelProperty(value = "有效期起作用时间")
  private Date effectiveTime;
  /**
   * 有效期失效时间
   */
  @Column(name = "expire_time", nullable = false, columnDefinition = "DATETIME COMMENT '有效期失效时间'")
  @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  @ApiModelProperty(value = "有效期失效时间")
  private Date expireTime;
  /**
   * 接口调用映射信息说明
   */
  @Column(name = "remark", nullable = false, length = 512, columnDefinition = "VARCHAR(512) COMMENT '接口调用映射信息说明'")
  @ApiModelProperty(value = "接口调用映射信息说明")
  private String remark;
  /**
   * 关联的加密授权项信息
   */
  @OneToMany(fetch = FetchType.LAZY, mappedBy = "interfaceInvokeMonitor")
  @ApiModelProperty(value = "关联的加密授权项信息")
  private Set<InterfaceInvokeMonitorSecret> secrets;

  /**
   * tenant_code is unique and NOT NULL, so each tenant code identifies at most one monitor row,
   * and inserting a second row with the same code fails at the database.
   */
  public String getTenantCode() {
    return tenantCode;
  }

  public String getTenantName() {
    return tenantName;
  }

  /**
   * app_key is also unique across all monitor rows, so two tenants cannot hold the same key value.
   */
  public String getAppKey() {
    return appKey;
  }

  public String getAppKeyPrivate() {
    return appKeyPrivate;
  }

  /**
   * Together with expireTime this bounds the validity window. Both columns are NOT NULL, and JSON
   * output renders them in GMT+8 as yyyy-MM-dd HH:mm:ss, so milliseconds are dropped.
   */
  public Date getEffectiveTime() {
    return effectiveTime;
  }

  public Date getExpireTime() {
    return expireTime;
  }

  public String getRemark() {
    return remark;
  }

  /**
   * Returns the lazily loaded collection itself, not a copy. Reading it after the persistence
   * context closes can raise Hibernate's LazyInitializationException.
   */
  public Set<InterfaceInvokeMonitorSecret> getSecrets() {
    return secrets;
  }

  public void setTenantCode(String tenantCode) {
    this.tenantCode = tenantCode;
  }

  public void setTenantName(String tenantName) {
    this.tenantName = tenantName;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  public void setAppKeyPrivate(String appKeyPrivate) {
    this.appKeyPrivate = appKeyPrivate;
  }

  /**
   * The JsonFormat here also governs JSON input, so incoming text must match yyyy-MM-dd HH:mm:ss
   * and is read as GMT+8. The value is stored as given, with no comparison to expireTime.
   */
  @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
  public void setEffectiveTime(Date effectiveTime) {
    this.effectiveTime = effectiveTime;
  }

  @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
  public void setExpireTime(Date expireTime) {
    this.expireTime = expireTime;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  /**
   * This side is mappedBy the child's interfaceInvokeMonitor field, so replacing this set alone
   * writes no foreign keys. Each secret needs setInterfaceInvokeMonitor for its link to persist.
   */
  public void setSecrets(Set<InterfaceInvokeMonitorSecret> secrets) {
    this.secrets = secrets;
  }

}
