/*
 * Each constant carries its Integer code, the value MarsExpressionOperatorVo.operatorType holds;
 * compare through getType, not ordinal.
 */
package com.torvevio.nebula.mars.sdk.enums;

/**
 * 数据权限表达式的连接方式，取值与数据权限表达式的公式类型（expressionType）一致：1求交集（AND），2求并集（OR）
 */
public enum MarsAuthorityOperatorTypeEnum {

	AND(1),

	OR(2);

	private final Integer type;

	MarsAuthorityOperatorTypeEnum(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}
}
