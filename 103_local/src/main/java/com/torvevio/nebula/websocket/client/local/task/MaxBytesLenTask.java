/*
 * Queries one websocket server over HTTP GET for the largest message length it accepts. The
 * constructor only stores the node URI. run() rebuilds a URI from that node's scheme, host and
 * port with a fixed path and sends the request with a fresh default client. It returns the data
 * field of the JSON reply, provided the reply's success flag is true.
 */
package com.torvevio.nebula.websocket.client.local.task;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.Validate;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询服务器端长度上限值
 *
 */
public class MaxBytesLenTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(MaxBytesLenTask.class);
    private URI serverNode;

    public MaxBytesLenTask(URI serverNode) {
        this.serverNode = serverNode;
    }

    public Integer run() {
        Validate.notNull(serverNode, "server node not be blank");
        URI targetUri = null;
        String serverNodeScheme = serverNode.getScheme();
        String serverNodeHost = serverNode.getHost();
        int serverNodePort = serverNode.getPort();
        try {
            // Only scheme, host and port are kept, so any path or query in the configured node is
            // dropped. A port of -1 (none given) leaves the port out of the built URI.
            targetUri = new URI(serverNodeScheme, null, serverNodeHost, serverNodePort, "/v1/websocket/notice/findMaxBytesLen", null, null);
        } catch (URISyntaxException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e);
        }
        HttpGet httpGet = new HttpGet(targetUri);
        httpGet.setHeader("Content-Type", "application/json");
        httpGet.setHeader("Content-Encoding", "UTF-8");
        // A new client per call, closed together with the response by the nested
        // try-with-resources.
        try (final CloseableHttpClient httpclient = HttpClients.createDefault()) {
            try (final CloseableHttpResponse response = httpclient.execute(httpGet);) {
                final HttpEntity responseHttpEntity = response.getEntity();
                String responseText = EntityUtils.toString(responseHttpEntity);
                JSONObject responseObject = JSONObject.parseObject(responseText);
                // A missing success field also fails, since getBoolean then yields null rather
                // than Boolean.TRUE.
                if (responseObject.getBoolean("success") != Boolean.TRUE) {
                    String errorMsg = responseObject.getString("errorMsg");
                    throw new IllegalArgumentException(errorMsg);
                }
                return responseObject.getInteger("data");
            }
        } catch (RuntimeException | IOException e) {
            // The IllegalArgumentException thrown for a failed reply is caught here too and
            // wrapped again, so its errorMsg ends up as the cause.
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e);
        }
    }
}
