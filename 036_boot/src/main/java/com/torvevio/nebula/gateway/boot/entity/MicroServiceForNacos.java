/*
 * Persists, for each resource bucket, the settings needed to reach a Nacos registry: server
 * address, username, password and namespace, stored one row per bucket in micro_service_nacos.
 * TenantRouteStrategyForNacos loads a row by bucket code and turns these fields into Nacos client
 * properties.
 */
package com.torvevio.nebula.gateway.boot.entity;

import com.torvevio.nebula.common.entity.UuidOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 资源桶对应的nacos配置信息实体
 * </p>
 *
 */
@ApiModel(value = "micro_service_nacos", description = "资源桶以nacos为注册中心")
@Entity
@Table(name = "`micro_service_nacos`")
@org.hibernate.annotations.Table(appliesTo = "`micro_service_nacos`", comment = "资源桶以nacos为注册中心")
public class MicroServiceForNacos extends UuidOpEntity {

    private static final long serialVersionUID = 3038317995895108024L;

    /**
     * Unique and non-null, so each bucket code matches at most one row. This is what lets
     * findByBucketCode return a single entity rather than a list.
     */
    @Column(name = "bucket_code", nullable = false, unique = true, length = 64, columnDefinition = "VARCHAR(64) COMMENT '资源桶编号'")
    @ApiModelProperty("资源桶编号")
    private String bucketCode;

    /**
     * Used unchanged as the Nacos server address property. The strategy sets it without a blank
     * check, so this column must hold a usable address.
     */
    @Column(name = "nacos_addr", nullable = false, columnDefinition = "VARCHAR(128) COMMENT '服务注册中心的访问ip或者访问域名 '")
    @ApiModelProperty(name = "nacosAddr", value = "服务注册中心的访问ip或者访问域名", required = false)
    private String nacosAddr;

    /**
     * The username, password and namespace columns are all non-null, but the strategy only
     * forwards each one when it is not blank. An empty string is therefore how a bucket stores
     * "not used" for any of them.
     */
    @Column(name = "username", nullable = false, columnDefinition = "VARCHAR(128) COMMENT 'nacos访问涉及的用户名'")
    @ApiModelProperty(name = "username", value = "nacos访问涉及的用户名", required = false)
    private String username;

    @Column(name = "password", nullable = false, columnDefinition = "VARCHAR(128) COMMENT 'nacos访问涉及的密码'")
    @ApiModelProperty(name = "password", value = "nacos访问涉及的密码", required = false)
    private String password;

    @Column(name = "namespace", nullable = false, columnDefinition = "VARCHAR(128) COMMENT 'nacos访问可能涉及的命名空间'")
    @ApiModelProperty(name = "namespace", value = "nacos访问可能涉及的命名空间", required = false)
    private String namespace;

    public String getBucketCode() {
        return bucketCode;
    }

    public void setBucketCode(String bucketCode) {
        this.bucketCode = bucketCode;
    }

    public String getNacosAddr() {
        return nacosAddr;
    }

    public void setNacosAddr(String nacosAddr) {
        this.nacosAddr = nacosAddr;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

}
