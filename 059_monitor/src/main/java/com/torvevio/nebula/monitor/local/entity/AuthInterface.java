/*
 * JPA entity for table interface_auth, where each row names an interface URL and HTTP request
 * method that must pass role authorization. It inherits tenant scoping from TenantEntity. Only URL
 * and method are required columns; the display name may be null.
 */
package com.torvevio.nebula.monitor.local.entity;

import com.torvevio.nebula.common.entity.TenantEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 授权接口实体表
 */
@Entity
@Table(name = "interface_auth")
@org.hibernate.annotations.Table(appliesTo = "interface_auth", comment = "授权接口信息")
@ApiModel(value = "AuthInterface", description = "授权接口信息(需要授权认证的接口)")
public class AuthInterface extends TenantEntity {
    /**
     * 序列号
     */
    private static final long serialVersionUID = 8164272903642432176L;

    /**
     * 接口url
     */
    @Column(name = "interface_url", columnDefinition = "VARCHAR2(256) not null")
    @ApiModelProperty("接口url")
    private String interfaceUrl;

    /**
     * 接口请求类型
     */
    @Column(name = "request_method", columnDefinition = "VARCHAR2(20) not null")
    @ApiModelProperty("接口请求类型")
    private String requestMethod;

    /**
     * 接口名称
     */
    @Column(name = "interface_name", columnDefinition = "VARCHAR2(256)")
    @ApiModelProperty("接口名称")
    private String interfaceName;

    public String getInterfaceUrl() {
        return interfaceUrl;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    /**
     * Not checked for null here; the not-null rule exists only in the column definition, so a null
     * shows up only when the row is written.
     */
    public void setInterfaceUrl(String interfaceUrl) {
        this.interfaceUrl = interfaceUrl;
    }

    /**
     * Stores the method text as given; no upper-case folding or check against known HTTP verbs is
     * done here.
     */
    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }
}
