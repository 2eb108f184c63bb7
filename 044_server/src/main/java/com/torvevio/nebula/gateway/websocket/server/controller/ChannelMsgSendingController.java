/*
 * REST endpoints under /v1/websocket/notice that push a message to websocket clients chosen by
 * tenant code alone or together with application name, model code and account. Each endpoint takes
 * a MsgSendDto, requires a non-blank Base64 message, decodes it, checks the decoded size against
 * maxBytesLen and hands the bytes to ChannelMsgSendingService. Success returns a ResponseModel
 * with code E0; a RuntimeException from validation, decoding or the service is logged and returned
 * as an E501 response instead of propagating.
 */
package com.torvevio.nebula.gateway.websocket.server.controller;

import com.torvevio.nebula.gateway.websocket.server.config.NettyServerProperties;
import com.torvevio.nebula.gateway.websocket.server.controller.model.ResponseCode;
import com.torvevio.nebula.gateway.websocket.server.controller.model.ResponseModel;
import com.torvevio.nebula.gateway.websocket.server.dto.MsgSendDto;
import com.torvevio.nebula.gateway.websocket.server.service.ChannelMsgSendingService;

import java.util.Date;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Base64Utils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1/websocket/notice")
public class ChannelMsgSendingController {

	@Autowired
	private ChannelMsgSendingService channelMsgSendingService;
	@Autowired
	private NettyServerProperties nettyServerProperties;

	private static final Logger LOGGER = LoggerFactory.getLogger(ChannelMsgSendingController.class);

	/**
	 * Only the message is checked here; account, tenant, application and model codes go to the
	 * service as received, null included.
	 */
	@PostMapping(value = "/sendByTenantCodeAndApplicationNameAndModelCodeAndAccount")
	public ResponseModel sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(
			@RequestBody MsgSendDto msgSendDto) {
		try {
			String account = msgSendDto.getAccount();
			String tenantCode = msgSendDto.getTenantCode();
			String applicationName = msgSendDto.getApplicationName();
			String modelCode = msgSendDto.getModelCode();
			String msgBase64 = msgSendDto.getMsgBase64();
			// Validate.notBlank throws NullPointerException for a null message and
			// IllegalArgumentException for an empty or whitespace one; both end in the E501
			// branch.
			Validate.notBlank(msgBase64, "msg for base64 not be blank.");
			// Base64Utils throws IllegalArgumentException on malformed input, which also lands in
			// the catch.
			byte[] msgBytes = Base64Utils.decodeFromString(msgBase64);
			int maxBytesLen = nettyServerProperties.getMaxBytesLen();
			// The limit applies to decoded bytes, not Base64 text: with 655350, a 655350-byte
			// message (873800 Base64 characters) passes and a 655351-byte one fails.
			Validate.isTrue(msgBytes.length <= maxBytesLen, "msg over max len(" + maxBytesLen + ")!");
			channelMsgSendingService.sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(tenantCode,
					applicationName, modelCode, account, msgBytes);

			ResponseModel responseModel = new ResponseModel();
			responseModel.setResponseCode(ResponseCode.E0);
			responseModel.setSuccess(true);
			return responseModel;
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			// The failure response carries the current epoch-millisecond time, a null second
			// argument, E501 and the exception.
			ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
			return responseModel;
		}

	}

	/**
	 * Same validation and error handling as the account endpoint, without the account key.
	 */
	@PostMapping(value = "/sendByTenantCodeAndApplicationNameAndModelCode")
	public ResponseModel sendByTenantCodeAndApplicationNameAndModelCode(@RequestBody MsgSendDto msgSendDto) {
		try {
			String tenantCode = msgSendDto.getTenantCode();
			String applicationName = msgSendDto.getApplicationName();
			String modelCode = msgSendDto.getModelCode();
			String msgBase64 = msgSendDto.getMsgBase64();
			Validate.notBlank(msgBase64, "msg for base64 not be blank.");
			byte[] msgBytes = Base64Utils.decodeFromString(msgBase64);
			int maxBytesLen = nettyServerProperties.getMaxBytesLen();
			Validate.isTrue(msgBytes.length <= maxBytesLen, "msg over max len(" + maxBytesLen + ")!");
			channelMsgSendingService.sendByTenantCodeAndApplicationNameAndModelCode(tenantCode, applicationName,
					modelCode, msgBytes);

			ResponseModel responseModel = new ResponseModel();
			responseModel.setResponseCode(ResponseCode.E0);
			responseModel.setSuccess(true);
			return responseModel;
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
			return responseModel;
		}
	}

	/**
	 * Targets by tenant code and application name only.
	 */
	@PostMapping(value = "/sendByTenantCodeAndApplicationName")
	public ResponseModel sendByTenantCodeAndApplicationName(@RequestBody MsgSendDto msgSendDto) {
		try {
			String tenantCode = msgSendDto.getTenantCode();
			String applicationName = msgSendDto.getApplicationName();
			String msgBase64 = msgSendDto.getMsgBase64();
			Validate.notBlank(msgBase64, "msg for base64 not be blank.");
			byte[] msgBytes = Base64Utils.decodeFromString(msgBase64);
			int maxBytesLen = nettyServerProperties.getMaxBytesLen();
			Validate.isTrue(msgBytes.length <= maxBytesLen, "msg over max len(" + maxBytesLen + ")!");
			channelMsgSendingService.sendByTenantCodeAndApplicationName(tenantCode, applicationName, msgBytes);

			ResponseModel responseModel = new ResponseModel();
			responseModel.setResponseCode(ResponseCode.E0);
			responseModel.setSuccess(true);
			return responseModel;
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
			return responseModel;
		}
	}

	/**
	 * Widest target, tenant code alone; tenantCode itself is not validated here.
	 */
	@PostMapping(value = "/sendByTenantCode")
	public ResponseModel sendByTenantCode(@RequestBody MsgSendDto msgSendDto) {
		try {
			String tenantCode = msgSendDto.getTenantCode();
			String msgBase64 = msgSendDto.getMsgBase64();
			Validate.notBlank(msgBase64, "msg for base64 not be blank.");
			byte[] msgBytes = Base64Utils.decodeFromString(msgBase64);
			int maxBytesLen = nettyServerProperties.getMaxBytesLen();
			Validate.isTrue(msgBytes.length <= maxBytesLen, "msg over max len(" + maxBytesLen + ")!");
			channelMsgSendingService.sendByTenantCode(tenantCode, msgBytes);

			ResponseModel responseModel = new ResponseModel();
			responseModel.setResponseCode(ResponseCode.E0);
			responseModel.setSuccess(true);
			return responseModel;
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
			return responseModel;
		}
	}

}
