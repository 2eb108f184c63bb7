/*
 * JPA entity that stores, for each tenant and list code, how that list's data-permission rules are
 * combined: a type code and, for a custom combination, the formula text. The unique index on
 * list_code plus tenant_code allows only one row per list per tenant, and the service's create
 * also checks this before saving. The tenant code and the create and modify audit fields that the
 * service sets are inherited from TenantOpEntity.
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
 */
@ApiModel(value = "MarsAuthorityExpressionEntity", description = "针对一个listCode设定的多个数据权限，在进行执行时的连接表达式")
@Entity
@Table(name = "engine_mars_authority_expression", indexes = {
		@Index(columnList = "list_code,tenant_code", unique = true) })
public class MarsAuthorityExpressionEntity extends TenantOpEntity {
	private static final long serialVersionUID = -8568603008516358188L;

	@ApiModelProperty(name = "listCode", value = "数据权限绑定的列表页面项(全系统唯一)")
	@Column(name = "list_code", length = 225, nullable = false, columnDefinition = "varchar(225) COMMENT '数据权限绑定的列表页面项(全系统唯一)'")
	private String listCode;

	// The service accepts only 1 to 3 here, and for types 1 and 2 it stores an empty expression.
	@ApiModelProperty(name = "expressionType", value = "数据权限表达公式类型 1：全部求交集（AND）2：全部求并集（OR） 3：自定义公式")
	@Column(name = "expression_type", nullable = false, columnDefinition = "INT(11) COMMENT '数据权限表达公式类型 1：全部求交集（AND）2：全部求并集（OR） 3：自定义公式'")
	private Integer expressionType;

	// Filled with formula text only for type 3 and capped at 1024 characters by the column; the
	// bracketed names refer to authority codes.
	@ApiModelProperty(name = "expression", value = "数据权限具体的表达式，例如：数据权限具体的表达式，例如：([Authority_code1] AND [Authority_code2]) OR ([Authority_code3] AND [Authority_code4])，Authority_code就是engine_mars_authority数据表中具有唯一特性的code信息")
	@Column(name = "expression", length = 1024, nullable = true, columnDefinition = "varchar(1024) COMMENT '数据权限具体的表达式，例如：数据权限具体的表达式，例如：([Authority_code1] AND [Authority_code2]) OR ([Authority_code3] AND [Authority_code4])，Authority_code就是engine_mars_authority数据表中具有唯一特性的code信息'")
	private String expression;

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
