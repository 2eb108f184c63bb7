/*
 * Two result codes, success (E0) and server-side failure (E501), each holding a description that
 * getDesc returns.
 */
package com.torvevio.nebula.websocket.server.controller.model;

/**
 * 系统针对请求处理的响应代码，{@link ResponseModel}依据它判断执行结果的成功与失败
 */
public enum ResponseCode {
	/**
	 * 业务处理正常完成
	 */
	E0("业务处理正常完成"),
	/**
	 * 服务端处理请求时出现错误
	 */
	E501("服务端处理请求时出现错误");

	private final String desc;

	ResponseCode(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}
}
