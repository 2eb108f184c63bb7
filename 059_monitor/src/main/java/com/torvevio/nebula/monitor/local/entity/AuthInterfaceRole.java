/*
 * JPA entity for table interface_auth_role, which links one role code to one interface URL and
 * request method, scoped by tenant through TenantEntity. The index on role_code supports looking
 * up every interface granted to a given role. Only the request method column is declared not null.
 */
package com.torvevio.nebula.monitor.local.entity;

import com.torvevio.nebula.common.entity.TenantEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * 授权接口角色关联表
 */
@Entity
@Table(name = "interface_auth_role", indexes = {
        @Index(name = "interface_auth_role_idx1", columnList = "role_code")
})
@org.hibernate.annotations.Table(appliesTo = "interface_auth_role", comment = "授权接口角色关联表")
@ApiModel(value = "AuthInterfaceRole", description = "授权接口角色关联表")
public class AuthInterfaceRole extends TenantEntity {
    /**
     * 序列号
     */
    private static final long serialVersionUID = 8164272903642432176L;

    /**
     * 角色编码
     */
    @Column(name = "role_code", columnDefinition = "VARCHAR2(64)")
    @ApiModelProperty("角色编码")
    private String roleCode;

    /**
     * 接口url
     */
    @Column(name = "interface_url", columnDefinition = "VARCHAR2(256)")
    @ApiModelProperty("接口url")
    private String interfaceUrl;

    /**
     * 接口请求类型
     */
    @Column(name = "request_method", columnDefinition = "VARCHAR2(20) not null")
    @ApiModelProperty("接口请求类型")
    private String requestMethod;

    // May be null, since role_code carries no not-null constraint; it is the indexed column used
    // for role lookups.
    public String getRoleCode() {
        return roleCode;
    }

    // May be null, because interface_url has no not-null constraint here, unlike the same column
    // on AuthInterface.
    public String getInterfaceUrl() {
        return interfaceUrl;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public void setInterfaceUrl(String interfaceUrl) {
        this.interfaceUrl = interfaceUrl;
    }

    // Not checked here; request_method is declared not null, so a null fails only when the row is
    // written.
    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }
}
