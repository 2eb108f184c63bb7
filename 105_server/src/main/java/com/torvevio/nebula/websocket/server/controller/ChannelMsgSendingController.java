/*
 * Exposes POST endpoints that push a Base64-encoded message through the channel-sending service at
 * four levels of targeting, from tenant code alone up to tenant, application, model code and
 * account, plus a GET that reports the service's size limit. Every send endpoint follows the same
 * path: it requires a non-blank payload, decodes it, rejects it if the decoded bytes exceed the
 * configured maxBytesLen, and then calls the matching service method. Any RuntimeException on that
 * path is logged and turned into an E501 response carrying the exception, while success returns E0
 * with success set to true.
 */
package com.torvevio.nebula.websocket.server.controller;

import com.torvevio.nebula.websocket.server.config.NettyServerProperties;
import com.torvevio.nebula.websocket.server.controller.model.ResponseCode;
import com.torvevio.nebula.websocket.server.controller.model.ResponseModel;
import com.torvevio.nebula.websocket.server.dto.MsgSendDto;
import com.torvevio.nebula.websocket.server.service.ChannelMsgSendingService;

import java.util.Date;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Base64Utils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/websocket/notice")
public class ChannelMsgSendingController {
    @Autowired
    private ChannelMsgSendingService channelMsgSendingService;
    @Autowired
    private NettyServerProperties nettyServerProperties;

    private static final Logger LOGGER = LoggerFactory.getLogger(ChannelMsgSendingController.class);

    /**
     * The tenant, application, model and account values are not checked here; they go to the
     * service as received, possibly null.
     */
    @PostMapping(value = "/sendByTenantCodeAndApplicationNameAndModelCodeAndAccount")
    public ResponseModel sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(@RequestBody MsgSendDto msgSendDto) {
        try {
            String account = msgSendDto.getAccount();
            String tenantCode = msgSendDto.getTenantCode();
            String applicationName = msgSendDto.getApplicationName();
            String modelCode = msgSendDto.getModelCode();
            String msgBase64 = msgSendDto.getMsgBase64();
            // A null payload makes Validate.notBlank throw NullPointerException, and an empty or
            // whitespace one throws IllegalArgumentException; both land in the catch below as
            // E501.
            Validate.notBlank(msgBase64, "msg for base64 not be blank.");
            // Malformed Base64 throws IllegalArgumentException, which is also answered with E501.
            byte[] msgBytes = Base64Utils.decodeFromString(msgBase64);
            int maxBytesLen = nettyServerProperties.getMaxBytesLen();
            // The limit applies to the decoded bytes, not the Base64 text: with the default
            // 655350, a payload of up to 873800 Base64 characters (655350 / 3 × 4) passes, and one
            // that decodes to 655351 bytes fails.
            Validate.isTrue(msgBytes.length <= maxBytesLen, "msg over max len(" + maxBytesLen + ")!");
            channelMsgSendingService.sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(tenantCode, applicationName, modelCode, account, msgBytes);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            // The caught exception goes into the response along with the current time in
            // milliseconds; the data slot is null.
            return new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
        }
    }

    /**
     * Same validation and decoding as above, but the service receives no account.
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
            channelMsgSendingService.sendByTenantCodeAndApplicationNameAndModelCode(tenantCode, applicationName, modelCode, msgBytes);
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
        }
    }

    /**
     * Same steps; only the tenant code and application name reach the service.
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
            return new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
        }
    }

    /**
     * Same steps, with the tenant code as the only selector; a null tenant code is not rejected
     * here.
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
            return new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
        }
    }

    /**
     * Unlike the send endpoints, the limit comes from the service rather than
     * NettyServerProperties, and the response is built from the current time in milliseconds, the
     * value as data and E0.
     */
    @GetMapping(value = "/findMaxBytesLen")
    public ResponseModel findMaxBytesLen() {
        try {
            Integer maxBytesLen = channelMsgSendingService.findMaxBytesLen();
            return new ResponseModel(new Date().getTime(), maxBytesLen, ResponseCode.E0, null);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
        }
    }
}
