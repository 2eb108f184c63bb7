/*
 * Lists the login kinds a strategy can handle, each with a fixed integer code from 1 to 7.
 */
package com.torvevio.nebula.security.sdk.event;

/**
 * 策略类型
 */
public enum DecisionTypes {

	ACCOUNTANDPASSWORD(1),
	ACCOUNTANDPASSWORDANDCCODE(2),
	ACCOUNTANDCODE(3),
	PHONEANDPASSWORD(4),
	PHONEANDSMSCODE(5),
	PHONEANDCODE(6),
	OTHER(7);

	private Integer code;

	private DecisionTypes(Integer code) {
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}
}
