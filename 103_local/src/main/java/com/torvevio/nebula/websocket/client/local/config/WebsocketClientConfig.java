/*
 * Spring configuration that supplies the websocket client's HTTP request thread pool and prototype
 * factory methods for MsgSendTask. The four overloaded getMsgSendTask methods share one bean name,
 * and each forwards its arguments unchanged to the MsgSendTask constructor with the same parameter
 * list. Spring picks among them by the arguments passed to getBean.
 */
package com.torvevio.nebula.websocket.client.local.config;

import com.torvevio.nebula.websocket.client.local.task.MsgSendTask;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;

/**
 * @Description websocket客户端配置类
 **/
@Configuration
@EnableConfigurationProperties(WebsocketClientProperties.class)
public class WebsocketClientConfig {

    /**
     * Shared by every thread the pool creates, so thread names are numbered 1, 2, 3 and so on in
     * creation order.
     */
    private AtomicInteger threadPoolCount = new AtomicInteger(1);

    /**
     * 实例化线程池
     *
     * @return 返回自定义的线程池对象
     */
    @Bean("_websocketClientHttpRequestExecutor")
    public ExecutorService getThreadPoolExecutor() {
        // With this unbounded queue, tasks beyond the 10 core threads wait in the queue. The pool
        // grows toward 15 only when the queue rejects an offer, which a default-capacity
        // LinkedBlockingQueue does only at Integer.MAX_VALUE entries.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

        ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 15, 1, TimeUnit.MINUTES, workQueue, new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "websocket_client_httprequest_" + threadPoolCount.getAndIncrement());
            }
        });
        return executor;
    }

    /**
     * Lazy and prototype, so no task is built at startup when no arguments exist, and each getBean
     * call with arguments yields a new task.
     */
    @Bean
    @Lazy
    @Scope("prototype")
    public MsgSendTask getMsgSendTask(URI nodeServer, String tenantCode, String applicationName, String modelCode, String account, String msgBase64) {
        return new MsgSendTask(nodeServer, tenantCode, applicationName, modelCode, account, msgBase64);
    }

    @Bean
    @Lazy
    @Scope("prototype")
    public MsgSendTask getMsgSendTask(URI nodeServer, String tenantCode, String applicationName, String modelCode, String msgBase64) {
        return new MsgSendTask(nodeServer, tenantCode, applicationName, modelCode, msgBase64);
    }

    @Bean
    @Lazy
    @Scope("prototype")
    public MsgSendTask getMsgSendTask(URI nodeServer, String tenantCode, String applicationName, String msgBase64) {
        return new MsgSendTask(nodeServer, tenantCode, applicationName, msgBase64);
    }

    @Bean
    @Lazy
    @Scope("prototype")
    public MsgSendTask getMsgSendTask(URI nodeServer, String tenantCode, String msgBase64) {
        return new MsgSendTask(nodeServer, tenantCode, msgBase64);
    }
}
