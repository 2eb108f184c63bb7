/*
 * At startup, makes sure the gateway_interface_monitor index, where LogInfo documents are stored,
 * exists in Elasticsearch. It asks the cluster whether the index exists and creates it only when
 * the answer is no. The create request supplies no mappings or settings. An IOException from
 * either call is logged and ends the JVM with status -1, so the gateway never keeps running after
 * failing to reach the index.
 */
package com.torvevio.nebula.gateway.local.init;

import com.torvevio.nebula.gateway.local.config.InterfaceMonitorEsConfiguration;

import java.io.IOException;

import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * ES 索引相关的初始化对象
 *
 */
@Component("_InterfaceMonitorEsIndexInit")
public class InterfaceMonitorEsIndexInit implements ApplicationRunner {

    /**
     * LOGGER 对象
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(InterfaceMonitorEsConfiguration.class);

    @Autowired
    private RestHighLevelClient restHighLevelClient;

    @Override
    public void run(final ApplicationArguments args) throws Exception {
        //创建索引创建对象
        CreateIndexRequest createIndexRequest = new CreateIndexRequest("gateway_interface_monitor");
        //创建查询索引对象
        GetIndexRequest getIndexRequest = new GetIndexRequest("gateway_interface_monitor");
        // Only IOException, such as a connection failure, is caught here; any other exception
        // propagates out of run.
        try {
            // Both the check and the create go through the same indices client, one blocking call
            // after the other.
            if (!restHighLevelClient.indices().exists(getIndexRequest, RequestOptions.DEFAULT)) {
                restHighLevelClient.indices().create(createIndexRequest, RequestOptions.DEFAULT);
            }
        } catch (IOException e) {
            //捕获异常
            LOGGER.error(e.getMessage(), e);
            //退出系统
            System.exit(-1);
        }
    }
}
