/*
 * Posts one Base64 message to one websocket server node over HTTP. A constructor records the node
 * and whichever addressing fields apply. run() builds a JSON body with msgBase64 plus every
 * non-blank field, picks the most specific endpoint path whose required fields are all present,
 * and POSTs the body to the node's scheme, host and port. The response is parsed as JSON, and
 * anything but a success flag of true becomes an IllegalArgumentException. Only the constructors
 * write the fields, so one instance describes exactly one send.
 */
package com.torvevio.nebula.gateway.websocket.client.local.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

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

public class MsgSendTask implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(MsgSendTask.class);

    /**
     * 服务端的节点服务器
     */
    private URI serverNode;

    /**
     * 租户标识
     */
    private String tenantCode;
    /**
     * 移动端标识
     */
    private String applicationName;

    /**
     * 所属模块标识编码
     */
    private String modelCode;
    /**
     * 账号
     */
    private String account;

    /**
     * base64数字消息
     */
    private String msgBase64;

    /**
     * Fullest form. The shorter constructors leave the trailing addressing fields null, and run()
     * treats null like blank when it chooses the endpoint.
     */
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

    public MsgSendTask(URI serverNode, String tenantCode, String msgBase64) {
        this.serverNode = serverNode;
        this.tenantCode = tenantCode;
        this.msgBase64 = msgBase64;
    }

    /**
     * 当一个{@link Runnable}被分配给一个线程执行的时候，这个方法将被调用<br/>
     * <br/>
     * 这个方法是{@link Runnable}的全部，如果这个方法连续执行了若干毫秒、若干秒，那么这个执行体就被认为是长时间的<br/>
     * 线程执行体
     */
    @Override
    public void run() {

        // Only the node is required up front; missing addressing fields are resolved by the
        // endpoint choice below.
        Validate.notNull(serverNode,"server node not be blank");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msgBase64",msgBase64);
        // Blank fields are left out of the body rather than sent empty, so the server sees only
        // keys that carry values.
        if (StringUtils.isNotBlank(tenantCode)) {
            jsonObject.put("tenantCode", tenantCode);
        }
        if (StringUtils.isNotBlank(applicationName)) {
            jsonObject.put("applicationName", applicationName);
        }
        if (StringUtils.isNotBlank(modelCode)) {
            jsonObject.put("modelCode", modelCode);
        }
        if (StringUtils.isNotBlank(account)) {
            jsonObject.put("account", account);
        }

        // Rebuilds the URI from scheme, host and port alone, so any path or query in the
        // configured node string is dropped. A node without an explicit port gives -1, which the
        // URI constructor treats as no port.
        URI uri = null;
        String scheme = serverNode.getScheme();
        String host = serverNode.getHost();
        int port = serverNode.getPort();
        try {
            // Checks run from most to least specific. For example, tenantCode "t1",
            // applicationName "app", a blank modelCode and account "u1" fail the first two tests
            // and land on sendByTenantCodeAndApplicationName, while the account still goes in the
            // body.
            if (!StringUtils.isAnyBlank(tenantCode, applicationName, modelCode, account)) {
                uri = new URI(scheme, null, host, port, "/v1/websocket/notice/sendByTenantCodeAndApplicationNameAndModelCodeAndAccount", null, null);
            } else if (!StringUtils.isAnyBlank(tenantCode, applicationName, modelCode)) {
                uri = new URI(scheme, null, host, port, "/v1/websocket/notice/sendByTenantCodeAndApplicationNameAndModelCode", null, null);
            } else if (!StringUtils.isAnyBlank(tenantCode, applicationName)) {
                uri = new URI(scheme, null, host, port, "/v1/websocket/notice/sendByTenantCodeAndApplicationName", null, null);
            } else if (!StringUtils.isAnyBlank(tenantCode)) {
                uri = new URI(scheme, null, host, port, "/v1/websocket/notice/sendByTenantCode", null, null);
            } else {
                // Reached only when tenantCode is blank. This exception is outside the
                // URISyntaxException catch and propagates unchanged.
                throw new IllegalArgumentException("业务系统模块要求websocket服务器发送消息时，提供了错误的参数信息，请检查!!");
            }
        } catch (URISyntaxException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e);
        }

        HttpPost httpPost = new HttpPost(uri);
        // The JSON text is turned into UTF-8 bytes explicitly, so the body does not depend on the
        // platform charset.
        HttpEntity httpEntity = EntityBuilder.create()
                .setContentType(ContentType.APPLICATION_JSON)
                .setContentEncoding("utf-8")
                .setBinary(StringUtils.getBytes(JSON.toJSONString(jsonObject), StandardCharsets.UTF_8))
                .build();
        httpPost.setEntity(httpEntity);
        httpPost.setHeader("Content-Type", "application/json");

        // A new client is created for every task, and try-with-resources closes both client and
        // response even when the success check throws.
        try (CloseableHttpClient httpclient = HttpClients.createDefault();
             CloseableHttpResponse response = httpclient.execute(httpPost);) {
            //获取response的body部分
            HttpEntity responseEntity = response.getEntity();

            String httpString = EntityUtils.toString(responseEntity);
            JSONObject httpJson = JSONObject.parseObject(httpString);
            // A false or missing success flag counts as failure, and the server's errorMsg becomes
            // the exception message.
            if (httpJson.getBoolean("success") != Boolean.TRUE) {
                String errorMsg = httpJson.getString("errorMsg");
                throw new IllegalArgumentException(errorMsg);
            }

        } catch (RuntimeException | IOException e) {
          LOGGER.error(e.getMessage(), e);
          throw new IllegalArgumentException(e);
        }
    }
}
