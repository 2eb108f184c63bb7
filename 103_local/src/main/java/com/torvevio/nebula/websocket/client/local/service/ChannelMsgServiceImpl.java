/*
 * Sends a binary notification to every websocket server node listed in WebsocketClientProperties,
 * and asks one node for its message size limit. Each of the four send methods checks its arguments
 * and Base64-encodes the bytes once. It then builds one MsgSendTask per configured node and
 * submits it through NebulaToolkitService.async. Which MsgSendTask constructor is used fixes how
 * narrowly the message is targeted: tenant, application, model or account. findMaxBytesLen instead
 * calls MaxBytesLenTask.run() directly on the caller's thread and returns its answer.
 */
package com.torvevio.nebula.websocket.client.local.service;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.websocket.client.local.config.WebsocketClientProperties;
import com.torvevio.nebula.websocket.client.local.task.MaxBytesLenTask;
import com.torvevio.nebula.websocket.client.local.task.MsgSendTask;
import com.torvevio.nebula.websocket.client.sdk.service.ChannelMsgService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.Base64Utils;

/**
 * 統一通道處理類
 *
 */
@Service
public class ChannelMsgServiceImpl implements ChannelMsgService {
    /**
     * Read on every call rather than cached; it supplies the server URI strings that each send
     * method loops over.
     */
    @Autowired
    private WebsocketClientProperties websocketClientProperties;
    @Autowired
    private NebulaToolkitService nebulaToolkitService;
    @Autowired
    @Qualifier("_websocketClientHttpRequestExecutor")
    private ExecutorService executor;
    private static final Logger LOGGER = LoggerFactory.getLogger(ChannelMsgServiceImpl.class);

    /**
     * Targets one account within a tenant, application and model. All four identifiers must be
     * non-blank: Validate.notBlank throws NullPointerException for null and
     * IllegalArgumentException for blank. msg must hold at least one byte.
     */
    public void sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(String tenantCode, String applicationName, String modelCode, String account, byte[] msg) {
        Validate.isTrue(msg != null && msg.length > 0, " msg not be empty ");
        Validate.notBlank(tenantCode, " tenantCode not be blank ");
        Validate.notBlank(applicationName, "applicationName not blank ");
        Validate.notBlank(modelCode, " modelCode not be blank ");
        Validate.notBlank(account, " account not be blank ");

        // Encoded once and shared by every node's task; for example, the bytes {1,2,3} become
        // "AQID".
        String msgBase64 = Base64Utils.encodeToString(msg);
        String[] serverNodes = websocketClientProperties.getServers();
        // A missing or empty server list fails here, before any task is created.
        Validate.isTrue(serverNodes != null && serverNodes.length > 0, " not websocket server nodes , please config!");
        for (String serverNode : serverNodes) {
            try {
                // A malformed entry throws URISyntaxException, rethrown below as
                // IllegalArgumentException. That ends the loop: nodes already handled keep their
                // submitted tasks and later nodes get none.
                URI serverNodeUri = new URI(serverNode);
                MsgSendTask msgSendTask = new MsgSendTask(serverNodeUri, tenantCode, applicationName, modelCode, account, msgBase64);
                nebulaToolkitService.async(msgSendTask);
            } catch (RuntimeException | URISyntaxException e) {
                // Only the message text is carried into the new exception; the full stack trace
                // survives only in this log entry.
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Same flow without an account, so the task later selects the model-level server endpoint.
     */
    public void sendByTenantCodeAndApplicationNameAndModelCode(String tenantCode, String applicationName, String modelCode, byte[] msg) {
        Validate.isTrue(msg != null && msg.length > 0, " msg not be empty ");
        Validate.notBlank(tenantCode, " tenantCode not be blank ");
        Validate.notBlank(applicationName, "applicationName not blank ");
        Validate.notBlank(modelCode, " modelCode not be blank ");
        String msgBase64 = Base64Utils.encodeToString(msg);
        String[] serverNodes = websocketClientProperties.getServers();
        Validate.isTrue(serverNodes != null && serverNodes.length > 0, " not websocket server nodes ");
        for (String serverNode : serverNodes) {
            try {
                URI serverNodeUri = new URI(serverNode);
                MsgSendTask msgSendTask = new MsgSendTask(serverNodeUri, tenantCode, applicationName, modelCode, msgBase64);
                nebulaToolkitService.async(msgSendTask);
            } catch (RuntimeException | URISyntaxException e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Same flow with only tenant and application, so the task selects the application-level
     * endpoint.
     */
    public void sendByTenantCodeAndApplicationName(String tenantCode, String applicationName, byte[] msg) {
        Validate.isTrue(msg != null && msg.length > 0, " msg not be empty ");
        Validate.notBlank(tenantCode, " tenantCode not be blank ");
        Validate.notBlank(applicationName, "applicationName not blank ");
        String msgBase64 = Base64Utils.encodeToString(msg);
        String[] serverNodes = websocketClientProperties.getServers();
        Validate.isTrue(serverNodes != null && serverNodes.length > 0, " not websocket server nodes ");
        for (String serverNode : serverNodes) {
            try {
                URI serverNodeUri = new URI(serverNode);
                MsgSendTask msgSendTask = new MsgSendTask(serverNodeUri, tenantCode, applicationName, msgBase64);
                nebulaToolkitService.async(msgSendTask);
            } catch (RuntimeException | URISyntaxException e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Tenant-wide message; only tenantCode and msg are checked and passed on.
     */
    public void sendByTenantCode(String tenantCode, byte[] msg) {
        Validate.isTrue(msg != null && msg.length > 0, " msg not be empty ");
        Validate.notBlank(tenantCode, " tenantCode not be blank ");
        String msgBase64 = Base64Utils.encodeToString(msg);
        String[] serverNodes = websocketClientProperties.getServers();
        Validate.isTrue(serverNodes != null && serverNodes.length > 0, " not websocket server nodes ");
        for (String serverNode : serverNodes) {
            try {
                URI serverNodeUri = new URI(serverNode);
                MsgSendTask msgSendTask = new MsgSendTask(serverNodeUri, tenantCode, msgBase64);
                nebulaToolkitService.async(msgSendTask);
            } catch (RuntimeException | URISyntaxException e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Asks only serverNodes[0] and runs the HTTP request synchronously, so the caller waits for
     * one round trip. The Integer from run() is unboxed to int on return.
     */
    public int findMaxBytesLen() {
        String[] serverNodes = websocketClientProperties.getServers();
        try {
            URI serverNodeUri = new URI(serverNodes[0]);
            MaxBytesLenTask maxBytesLenTask = new MaxBytesLenTask(serverNodeUri);
            return maxBytesLenTask.run();
        } catch (RuntimeException | URISyntaxException e) {
            // A server error reply arrives here already as an exception, so every failure surfaces
            // as IllegalArgumentException with the message only.
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage());
        }
    }

}
