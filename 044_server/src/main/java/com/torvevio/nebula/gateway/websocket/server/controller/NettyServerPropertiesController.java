/*
 * Exposes the configured maxBytesLen over POST /v1/websocket/properties/findMaxBytesLen, so a
 * caller can learn the decoded-size limit that the notice endpoints and the websocket aggregator
 * enforce before it sends anything.
 */
package com.torvevio.nebula.gateway.websocket.server.controller;

import com.torvevio.nebula.gateway.websocket.server.config.NettyServerProperties;
import com.torvevio.nebula.gateway.websocket.server.controller.model.ResponseCode;
import com.torvevio.nebula.gateway.websocket.server.controller.model.ResponseModel;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1/websocket/properties")
public class NettyServerPropertiesController {
	@Autowired
	private NettyServerProperties nettyServerProperties;

	private static final Logger LOGGER = LoggerFactory.getLogger(NettyServerPropertiesController.class);

	@PostMapping(value = "/findMaxBytesLen")
	public ResponseModel findMaxBytesLen() {
		try {
			int maxBytesLen = nettyServerProperties.getMaxBytesLen();
			ResponseModel responseModel = new ResponseModel();
			responseModel.setResponseCode(ResponseCode.E0);
			// The limit goes in the data field as a plain int, 655350 under default settings.
			responseModel.setData(maxBytesLen);
			responseModel.setSuccess(true);
			return responseModel;
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			ResponseModel responseModel = new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
			return responseModel;
		}
	}
}
