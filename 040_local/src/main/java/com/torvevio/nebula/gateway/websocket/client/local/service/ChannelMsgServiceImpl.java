/*
 * Sends one byte message to every configured websocket server node. Each send method validates the
 * payload and its addressing keys, Base64-encodes the bytes once, then loops over the configured
 * server list. For each node URI it obtains a MsgSendTask from the Spring context with the
 * matching argument set and submits it to the shared executor. Delivery happens later on executor
 * threads, so the methods return before any HTTP call completes. The four methods differ only in
 * how many addressing keys they pass on, and that count later decides the target endpoint.
 */
package com.torvevio.nebula.gateway.websocket.client.local.service;

import com.torvevio.nebula.gateway.websocket.client.local.config.WebsocketClientProperties;
import com.torvevio.nebula.gateway.websocket.client.local.task.MsgSendTask;
import com.torvevio.nebula.gateway.websocket.client.sdk.service.ChannelMsgService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.util.Base64Utils;

@Service
public class ChannelMsgServiceImpl implements ChannelMsgService {

    @Autowired
    private WebsocketClientProperties websocketClientProperties;

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Resolved by bean name, so the tasks run on the dedicated HTTP request pool rather than on
     * any other ExecutorService in the context.
     */
    @Autowired
    @Qualifier("_websocketClientHttpRequestExecutor")
    private ExecutorService executor;

    private static final Logger LOGGER = LoggerFactory.getLogger(ChannelMsgServiceImpl.class);

    /**
     * Targets one account within a tenant, application and model. All four keys and a non-empty
     * payload are required, and the payload check runs first. Validate.notBlank throws
     * NullPointerException for a null key and IllegalArgumentException for a blank one.
     */
    @Override
    public void sendByTenantCodeAndApplicationNameAndModelCodeAndAccount(String tenantCode, String applicationName, String modelCode, String account, byte[] data) {
        Validate.isTrue(data != null && data.length > 0, " msg not be empty ");
        Validate.notBlank(tenantCode, " tenantCode not be blank ");
        Validate.notBlank(applicationName, "applicationName not blank ");
        Validate.notBlank(modelCode, " modelCode not be blank ");
        Validate.notBlank(account, " account not be blank ");

        // Encoded once outside the loop so every node receives the identical string; for example,
        // bytes {1, 2, 3} become "AQID".
        String msgBase64 = Base64Utils.encodeToString(data);

        String[] nodeServers = websocketClientProperties.getServers();
        // A missing or empty server list fails here, before any task is created or submitted.
        Validate.isTrue(nodeServers != null && nodeServers.length > 0, " not websocket server nodes , please config!");
        for (String nodeServer : nodeServers) {
            try {
                URI url = new URI(nodeServer);
                // The explicit-argument form of getBean hands these six values to the task's bean
                // definition, so the number of arguments here selects which constructor or factory
                // method builds the task.
                MsgSendTask task = applicationContext.getBean(MsgSendTask.class, url, tenantCode, applicationName, modelCode, account, msgBase64);
                executor.submit(task);
            } catch (RuntimeException | URISyntaxException e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage());
            }

        }
    }


    /**
     * Same flow as the account variant, but the task gets five values and no account.
     */
    @Override
    public void sendByTenantCodeAndApplicationNameAndModelCode(String tenantCode, String applicationName, String modelCode, byte[] data) {
        Validate.isTrue(data != null && data.length > 0, " msg not be empty ");
        Validate.notBlank(tenantCode, " tenantCode not be blank ");
        Validate.notBlank(applicationName, "applicationName not blank ");
        Validate.notBlank(modelCode, " modelCode not be blank ");

        String msgBase64 = Base64Utils.encodeToString(data);

        String[] nodeServers = websocketClientProperties.getServers();
        Validate.isTrue(nodeServers != null && nodeServers.length > 0, " not websocket server nodes ");
        for (String nodeServer : nodeServers) {
            try {
                URI url = new URI(nodeServer);
                MsgSendTask task = applicationContext.getBean(MsgSendTask.class, url, tenantCode, applicationName, modelCode, msgBase64);
                executor.submit(task);
            } catch (RuntimeException | URISyntaxException e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Same flow, with only tenant and application as addressing keys.
     */
    @Override
    public void sendByTenantCodeAndApplicationName(String tenantCode, String applicationName, byte[] data) {
        Validate.isTrue(data != null && data.length > 0, " msg not be empty ");
        Validate.notBlank(tenantCode, " tenantCode not be blank ");
        Validate.notBlank(applicationName, "applicationName not blank ");

        String msgBase64 = Base64Utils.encodeToString(data);

        String[] nodeServers = websocketClientProperties.getServers();
        Validate.isTrue(nodeServers != null && nodeServers.length > 0, " not websocket server nodes ");
        for (String nodeServer : nodeServers) {
            try {
                URI url = new URI(nodeServer);
                MsgSendTask task = applicationContext.getBean(MsgSendTask.class, url, tenantCode, applicationName, msgBase64);
                executor.submit(task);
            } catch (RuntimeException | URISyntaxException e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Broadest target: only the tenant code is required besides the payload.
     */
    @Override
    public void sendByTenantCode(String tenantCode, byte[] data) {
        Validate.isTrue(data != null && data.length > 0, " msg not be empty ");
        Validate.notBlank(tenantCode, " tenantCode not be blank ");

        String msgBase64 = Base64Utils.encodeToString(data);
        String[] nodeServers = websocketClientProperties.getServers();
        Validate.isTrue(nodeServers != null && nodeServers.length > 0, " not websocket server nodes ");
        for (String nodeServer : nodeServers) {
            try {
                URI url = new URI(nodeServer);
                MsgSendTask task = applicationContext.getBean(MsgSendTask.class, url, tenantCode, msgBase64);
                executor.submit(task);
            } catch (RuntimeException | URISyntaxException e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Returns 0 without consulting configuration; the send methods above do not check payload
     * length.
     */
    @Override
    public int findMaxBytesLen() {
        return 0;
    }
}
