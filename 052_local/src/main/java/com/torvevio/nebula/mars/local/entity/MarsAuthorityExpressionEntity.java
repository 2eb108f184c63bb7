/*
 * JPA entity for table engine_mars_auth_expression, recording how the several data permissions
 * bound to one list code are joined when they are evaluated. It inherits its remaining columns
 * from TenantOpEntity and offers plain getters and setters with no validation.
 */
package com.torvevio.nebula.mars.local.entity;

import com.torvevio.nebula.common.entity.TenantOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * 针对一个listCode设定的多个数据权限，在进行执行时的连接表达式
 *
 * @description 针对一个listCode设定的多个数据权限，在进行执行时的连接表达式
 */
@ApiModel(value = "MarsAuthorityExpressionEntity", description = "针对一个listCode设定的多个数据权限，在进行执行时的连接表达式")
@Entity
@Table(name = "engine_mars_auth_expression", indexes = {
        @Index(name = "engine_m_a_e_uq1", columnList = "list_code,tenant_code", unique = true)
})
public class MarsAuthorityExpressionEntity extends TenantOpEntity {

    private static final long serialVersionUID = -8568603008516358188L;

    // Required and at most 225 characters. The unique index pairs it with tenant_code, so each
    // tenant keeps at most one row per list code.
    @ApiModelProperty(name = "listCode", value = "数据权限绑定的列表页面项(全系统唯一)")
    @Column(name = "list_code", length = 225, nullable = false, columnDefinition = "VARCHAR2(225)")
    private String listCode;

    // Required; 1 joins every permission with AND, 2 joins them with OR, and 3 takes the custom
    // formula in expression.
    @ApiModelProperty(name = "expressionType", value = "数据权限表达公式类型 1：全部求交集（AND）2：全部求并集（OR） 3：自定义公式")
    @Column(name = "expression_type", nullable = false, columnDefinition = "INT")
    private Integer expressionType;

    // Nullable and up to 1024 characters; bracketed permission codes are combined with AND, OR and
    // parentheses.
    @ApiModelProperty(name = "expression", value = "数据权限具体的表达式，例如：数据权限具体的表达式，例如：([Authority_code1] AND [Authority_code2]) OR ([Authority_code3] AND [Authority_code4])，Authority_code就是engine_mars_auth数据表中具有唯一特性的code信息")
    @Column(name = "expression", length = 1024, nullable = true, columnDefinition = "VARCHAR2(1024)")
    private String expression;

    public MarsAuthorityExpressionEntity() {
        super();
    }

    public String getListCode() {
        return listCode;
    }

    public void setListCode(String listCode) {
        this.listCode = listCode;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public Integer getExpressionType() {
        return expressionType;
    }

    public void setExpressionType(Integer expressionType) {
        this.expressionType = expressionType;
    }

}
