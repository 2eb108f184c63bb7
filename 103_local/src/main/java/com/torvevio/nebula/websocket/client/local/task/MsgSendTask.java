/*
 * Posts one Base64 message to one websocket server node, choosing the server endpoint by how
 * narrowly the message is targeted. The constructors fill a leading run of tenant, application,
 * model and account and leave the rest null. run() puts the message and each non-blank identifier
 * into a JSON body and picks the most specific endpoint whose identifiers are all non-blank. It
 * then sends the body with a new default HTTP client and turns any reply whose success flag is not
 * true into an exception carrying the server's errorMsg.
 */
package com.torvevio.nebula.websocket.client.local.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.service.async.AsyncTaskRunnable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息发送任务的具体处理类
 *
 */
public class MsgSendTask implements AsyncTaskRunnable<Void> {
    private static final Logger LOGGER = LoggerFactory.getLogger(MsgSendTask.class);
    /**
     * Only its scheme, host and port are used when the target URI is built.
     */
    private URI serverNode;
    private String tenantCode;
    private String applicationName;
    private String modelCode;
    private String account;
    /**
     * Already Base64 text; it is sent unchanged under the msgBase64 key.
     */
    private String msgBase64;

    public MsgSendTask(URI serverNode, String tenantCode, String applicationName, String modelCode, String account, String msgBase64) {
        this.serverNode = serverNode;
        this.tenantCode = tenantCode;
        this.applicationName = applicationName;
        this.modelCode = modelCode;
        this.account = account;
        this.msgBase64 = msgBase64;
    }

    public MsgSendTask(URI serverNode, String tenantCode, String applicationName, String modelCode, String msgBase64) {
        this.serverNode = serverNode;
        this.tenantCode = tenantCode;
        this.applicationName = applicationName;
        this.modelCode = modelCode;
        this.msgBase64 = msgBase64;
    }

    public MsgSendTask(URI serverNode, String tenantCode, String applicationName, String msgBase64) {
        this.serverNode = serverNode;
        this.tenantCode = tenantCode;
        this.applicationName = applicationName;
        this.msgBase64 = msgBase64;
    }

    /**
     * Tenant-wide message: the other identifiers stay null, so run() selects the sendByTenantCode
     * endpoint.
     */
    public MsgSendTask(URI serverNode, String tenantCode, String msgBase64) {
        this.serverNode = serverNode;
        this.tenantCode = tenantCode;
        this.msgBase64 = msgBase64;
    }

    @Override
    public Void run() {
        Validate.notNull(serverNode, "server node not be blank");
        JSONObject context = new JSONObject();
        context.put("msgBase64", msgBase64);
        // Blank identifiers are left out of the body rather than sent as empty strings.
        if (StringUtils.isNotBlank(tenantCode)) {
            context.put("tenantCode", tenantCode);
        }
        if (StringUtils.isNotBlank(applicationName)) {
            context.put("applicationName", applicationName);
        }
        if (StringUtils.isNotBlank(modelCode)) {
            context.put("modelCode", modelCode);
        }
        if (StringUtils.isNotBlank(account)) {
            context.put("account", account);
        }

        URI targetUri = null;
        String serverNodeScheme = serverNode.getScheme();
        String serverNodeHost = serverNode.getHost();
        int serverNodePort = serverNode.getPort();
        try {
            // Checks run from most to least specific. For example, tenant "t1", application "a1",
            // a blank model and account "u1" fail the first two checks and reach
            // sendByTenantCodeAndApplicationName. Account "u1" still travels in the body.
            if (!StringUtils.isAnyBlank(tenantCode, applicationName, modelCode, account)) {
                targetUri = new URI(serverNodeScheme, null, serverNodeHost, serverNodePort, "/v1/websocket/notice/sendByTenantCodeAndApplicationNameAndModelCodeAndAccount", null, null);
            } else if (!StringUtils.isAnyBlank(tenantCode, applicationName, modelCode)) {
                targetUri = new URI(serverNodeScheme, null, serverNodeHost, serverNodePort, "/v1/websocket/notice/sendByTenantCodeAndApplicationNameAndModelCode", null, null);
            } else if (!StringUtils.isAnyBlank(tenantCode, applicationName)) {
                targetUri = new URI(serverNodeScheme, null, serverNodeHost, serverNodePort, "/v1/websocket/notice/sendByTenantCodeAndApplicationName", null, null);
            } else if (!StringUtils.isAnyBlank(tenantCode)) {
                targetUri = new URI(serverNodeScheme, null, serverNodeHost, serverNodePort, "/v1/websocket/notice/sendByTenantCode", null, null);
            } else {
                // Reached when tenantCode itself is blank, whatever the other fields hold.
                throw new IllegalArgumentException("业务系统模块要求websocket服务器发送消息时，提供了错误的参数信息，请检查!!");
            }
        } catch (URISyntaxException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e);
        }
        // The JSON is serialized and encoded to UTF-8 bytes explicitly, so the body does not
        // depend on the platform default charset.
        HttpPost httpPost = new HttpPost(targetUri);
        //构建请求实体内容
        final HttpEntity body = EntityBuilder
            .create()
            .setContentType(ContentType.APPLICATION_JSON)
            .setContentEncoding("utf-8")
            .setBinary(StringUtils.getBytes(JSON.toJSONString(context), StandardCharsets.UTF_8))
            .build();
        httpPost.setEntity(body);
        httpPost.setHeader("Content-Type", "application/json");
        try (final CloseableHttpClient httpclient = HttpClients.createDefault()) {
            try (final CloseableHttpResponse response = httpclient.execute(httpPost);) {
                final HttpEntity responseHttpEntity = response.getEntity();
                String responseText = EntityUtils.toString(responseHttpEntity);
                JSONObject responseObject = JSONObject.parseObject(responseText);
                // Only an explicit success of true passes. The exception thrown here is caught
                // just below and rewrapped, so callers see an IllegalArgumentException whose cause
                // holds errorMsg.
                if (responseObject.getBoolean("success") != Boolean.TRUE) {
                    String errorMsg = responseObject.getString("errorMsg");
                    throw new IllegalArgumentException(errorMsg);
                }
            }
        } catch (RuntimeException | IOException e) {
            // Network, parsing and server-reported failures all end here; each is logged before
            // being rethrown.
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e);
        }
        // Nothing is returned to the caller; the Void result type allows only null.
        return null;
    }

    public void error(Throwable e) {
    }

    @Override
    public void success(Void result) {
    }
}
