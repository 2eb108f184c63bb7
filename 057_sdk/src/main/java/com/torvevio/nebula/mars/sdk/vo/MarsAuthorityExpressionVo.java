/*
 * Stores the rule that joins the data permissions bound to one list page: listCode names the page,
 * expressionType chooses how the permission codes combine, and expression holds the formula that
 * type 3 uses.
 */
package com.torvevio.nebula.mars.sdk.vo;

import com.torvevio.nebula.common.vo.TenantOpVo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 数据权限表达式信息对象
 *
 */
public class MarsAuthorityExpressionVo extends TenantOpVo {

	private static final long serialVersionUID = -8129220646846811886L;

	@ApiModelProperty(name = "listCode", value = "数据权限绑定的列表页面项(全系统唯一)")
	private String listCode;

	@ApiModelProperty(name = "expression", value = "数据权限具体的表达式，例如：数据权限具体的表达式，例如：([Authority_code1] AND [Authority_code2]) OR ([Authority_code3] AND [Authority_code4])，Authority_code就是engine_mars_auth数据表中具有唯一特性的code信息")
	private String expression;

	/**
	 * As the annotation gives it, 1 ANDs every permission, 2 ORs them and 3 uses expression; with
	 * codes A and B, type 1 means A AND B. Nothing here limits the value to 1–3 or rules out null.
	 */
	@ApiModelProperty(name = "expressionType", value = "数据权限表达公式类型 1：全部求交集（AND）2：全部求并集（OR） 3：自定义公式")
	private Integer expressionType;

	@ApiModelProperty(name = "marsAuthorityId", value = "数据权限ID")
	private String marsAuthorityId;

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

	public String getMarsAuthorityId() {
		return marsAuthorityId;
	}

	public void setMarsAuthorityId(String marsAuthorityId) {
		this.marsAuthorityId = marsAuthorityId;
	}

}
