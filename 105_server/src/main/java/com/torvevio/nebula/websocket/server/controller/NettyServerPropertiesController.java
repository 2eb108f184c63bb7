/*
 * Serves the configured maxBytesLen over POST, so clients can learn the payload ceiling used by
 * the WebSocket aggregator and the send endpoints.
 */
package com.torvevio.nebula.websocket.server.controller;

import com.torvevio.nebula.websocket.server.config.NettyServerProperties;
import com.torvevio.nebula.websocket.server.controller.model.ResponseCode;
import com.torvevio.nebula.websocket.server.controller.model.ResponseModel;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/websocket/properties")
public class NettyServerPropertiesController {
    @Autowired
    private NettyServerProperties nettyServerProperties;

    private static final Logger LOGGER = LoggerFactory.getLogger(NettyServerPropertiesController.class);

    /**
     * Reads the value directly from NettyServerProperties, not through the service used by the
     * notice controller's GET endpoint; the response carries E0, success true and the limit as
     * data.
     */
    @PostMapping(value = "/findMaxBytesLen")
    public ResponseModel findMaxBytesLen() {
        try {
            // Unboxing into int throws NullPointerException if maxBytesLen was bound to null; that
            // is caught and returned as E501.
            int maxBytesLen = nettyServerProperties.getMaxBytesLen();
            ResponseModel responseModel = new ResponseModel();
            responseModel.setResponseCode(ResponseCode.E0);
            responseModel.setData(maxBytesLen);
            responseModel.setSuccess(true);
            return responseModel;
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            return new ResponseModel(new Date().getTime(), null, ResponseCode.E501, e);
        }
    }
}
