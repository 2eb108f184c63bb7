/*
 * Holds the fields of one send request: the tenant, application, model code and account that pick
 * the receivers, and the message as a Base64 string. It has only plain getters and setters and
 * does no checking or decoding itself.
 */
package com.torvevio.nebula.websocket.server.dto;

public class MsgSendDto {

	private String tenantCode;

	private String applicationName;

	private String modelCode;

	private String account;

	private String msgBase64;

	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMsgBase64() {
		return msgBase64;
	}

	public void setMsgBase64(String msgBase64) {
		this.msgBase64 = msgBase64;
	}

}
