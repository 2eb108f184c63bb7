package com.torvevio.nebula.websocket.server.service;

/**
 * 根据租户代码、应用代码、模块代码以及用户来进行消息的发送
 */
public interface ChannelMsgSendingService {

	/**
	 * 根据租户代码、应用代码、模块代码以及用户来进行消息的发送
	 * 
	 * @param tenantCode
	 * @param applicationName
	 * @param modelCode
	 * @param account
	 * @param msg
	 */
	void sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(
			String tenantCode,
			String applicationName,
			String modelCode,
			String account,
			byte[] msg
	);

	/**
	 * 根据租户代码、应用代码以及模块代码进行整批的发送
	 * 
	 * @param tenantCode
	 * @param applicationName
	 * @param modelCode
	 * @param msg
	 */
	void sendByTenantCodeAndApplicationNameAndModelCode(
			String tenantCode,
			String applicationName,
			String modelCode,
			byte[] msg
	);

	/**
	 * 根据租户代码以及应用代码进行整批的发送
	 * 
	 * @param tenantCode
	 * @param applicationName
	 * @param msg
	 */
	void sendByTenantCodeAndApplicationName(String tenantCode, String applicationName, byte[] msg);

	/**
	 * 根据租户代码进行整批的发送
	 * 
	 * @param tenantCode
	 * @param msg
	 */
	void sendByTenantCode(String tenantCode, byte[] msg);

	/**
	 * 获取（可收发）的最大字节大小
	 * 
	 * @return
	 */
	int findMaxBytesLen();
}
