/*
 * Maps one row of engine_mars_authority_expression, tenant-scoped through TenantOpEntity, which
 * states how the several data authorities bound to one list code are combined when they run. A
 * unique index on list_code and tenant_code allows at most one such row for each list within a
 * tenant. The row holds the combination type, an optional custom expression that refers to
 * authorities by their code, and the tables the combined authority applies to.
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
 * The unique index pairs list_code with the inherited tenant code, so saving a second expression
 * for the same list and tenant fails with a constraint violation.
 */
@ApiModel(value = "MarsAuthorityExpressionEntity", description = "针对一个listCode设定的多个数据权限，在进行执行时的连接表达式")
@Entity
@Table(name = "engine_mars_authority_expression", indexes = { @Index(columnList = "list_code,tenant_code", unique = true) })
public class MarsAuthorityExpressionEntity extends TenantOpEntity {

	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = -8568603008516358188L;

	/**
	 * 数据权限绑定的列表页面项(全系统唯一)
	 */
	@ApiModelProperty(name = "listCode", value = "数据权限绑定的列表页面项(全系统唯一)")
	@Column(name = "list_code", length = 225, nullable = false, columnDefinition = "varchar(225) COMMENT '数据权限绑定的列表页面项(全系统唯一)'")
	private String listCode;

	/**
	 * 数据权限表达公式类型 1：全部求交集（AND）2：全部求并集（OR） 3：自定义公式
	 */
	@ApiModelProperty(name = "expressionType", value = "数据权限表达公式类型 1：全部求交集（AND）2：全部求并集（OR） 3：自定义公式")
	@Column(name = "expression_type", nullable = false, columnDefinition = "INT(11) COMMENT '数据权限表达公式类型 1：全部求交集（AND）2：全部求并集（OR） 3：自定义公式'")
	private Integer expressionType;

	/**
	 * 数据权限具体的表达式，例如：数据权限具体的表达式，例如：([Authority_code1] AND [Authority_code2]) OR ([Authority_code3] AND [Authority_code4])，Authority_code就是engine_mars_authority数据表中具有唯一特性的code信息
	 */
	@ApiModelProperty(name = "expression", value = "数据权限具体的表达式，例如：数据权限具体的表达式，例如：([Authority_code1] AND [Authority_code2]) OR ([Authority_code3] AND [Authority_code4])，Authority_code就是engine_mars_authority数据表中具有唯一特性的code信息")
	@Column(name = "expression", length = 1024, nullable = true, columnDefinition = "varchar(1024) COMMENT '数据权限具体的表达式，例如：数据权限具体的表达式，例如：([Authority_code1] AND [Authority_code2]) OR ([Authority_code3] AND [Authority_code4])，Authority_code就是engine_mars_authority数据表中具有唯一特性的code信息'")
	private String expression;

	/**
	 * 列表整个数据权限针对以下表组合的查询语句生效,多张表用“,”分割
	 */
	@ApiModelProperty(name = "selectTableNames", value = "列表整个数据权限针对以下表组合的查询语句生效,多张表用“,”分割")
	@Column(name = "select_table_names", length = 1024, nullable = true, columnDefinition = "varchar(1024) COMMENT '列表整个数据权限针对以下表组合的查询语句生效,多张表用“,”分割'")
	private String selectTableNames;

	// Together with the tenant code this forms the row's unique key.
	public String getListCode() {
		return listCode;
	}

	public void setListCode(String listCode) {
		this.listCode = listCode;
	}

	// Nullable, so a row may carry no expression text at all. Any text must fit in 1024
	// characters, brackets and operators included.
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	// The Java type is Integer and can be null, but the column is NOT NULL, so a value must be set
	// before the row is persisted.
	public Integer getExpressionType() {
		return expressionType;
	}

	public void setExpressionType(Integer expressionType) {
		this.expressionType = expressionType;
	}

	// Returns the raw comma-joined table list, for example "t_a,t_b" for two tables. Callers split
	// it themselves, and it may be null because the column is nullable.
	public String getSelectTableNames() {
		return selectTableNames;
	}

	public void setSelectTableNames(String selectTableNames) {
		this.selectTableNames = selectTableNames;
	}

}
