/*
 * Lists the response codes and their descriptions; ResponseModel treats only E0 as success and
 * uses getDesc as the error text when no exception is given.
 */
package com.torvevio.nebula.common.controller.model;

/**
 * 系统针对请求处理给出的响应代码，E0表示业务处理正常完成
 */
public enum ResponseCode {
	/** 处理成功 */
	E0("处理成功"),
	/** 业务处理过程出现错误 */
	E501("业务处理过程出现错误"),
	/** 身份认证失败或身份信息已失效 */
	E601("身份认证失败或身份信息已失效"),
	/** 没有访问权限 */
	E602("没有访问权限"),
	/** 应用或租户信息错误 */
	E702("应用或租户信息错误");

	private final String desc;

	ResponseCode(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}
}
