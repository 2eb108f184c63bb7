/*
 * Builds one shared MonitorRestTemplate on the first request and hands back the same instance
 * afterwards. getRestTemplate uses double-checked locking on the class. Inside the lock it builds
 * an OkHttp client from the RestMonitorAutoConfiguration settings, wraps it in a buffering request
 * factory and switches string conversion to UTF-8.
 */
package com.torvevio.nebula.monitor.rest.service.Impl;

import com.torvevio.nebula.monitor.rest.config.RestMonitorAutoConfiguration;
import com.torvevio.nebula.monitor.rest.service.MonitorRestTemplateService;
import com.torvevio.nebula.monitor.rest.template.MonitorRestTemplate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.stereotype.Service;

@Service
public class MonitorRestTemplateServiceImpl implements MonitorRestTemplateService {
   private static final Logger log = LoggerFactory.getLogger(MonitorRestTemplateServiceImpl.class);


    /**
     * volatile, so a thread that sees a non-null value outside the lock also sees the fully built
     * template.
     */
    private static volatile MonitorRestTemplate monitorRestTemplate = null;
    @Autowired
    private RestMonitorAutoConfiguration restMonitorAutoConfiguration;

    /**
     * Created lazily and kept for the life of the class. It is touched only from
     * getOkHttpClientBuilder, which runs only inside the lock in getRestTemplate.
     */
    private static ConnectionPool CONN_POOL ;



    @Override
    public MonitorRestTemplate getRestTemplate() {
        if (monitorRestTemplate != null) {
            return monitorRestTemplate;
        }
        synchronized (MonitorRestTemplateServiceImpl.class) {
            // Second check inside the lock: a thread that waited while another built the template
            // returns that instance instead of building a second client.
            if (monitorRestTemplate != null) {
                return monitorRestTemplate;
            }
            OkHttpClient okHttpClient = getOkHttpClientBuilder().build();
            log.debug("创建OkHttp客户端");
            OkHttp3ClientHttpRequestFactory okHttp3ClientHttpRequestFactory = new OkHttp3ClientHttpRequestFactory(okHttpClient);
            monitorRestTemplate = getMonitorRestTemplate(okHttp3ClientHttpRequestFactory);
        }
        return monitorRestTemplate;
    }


    /**
     * 获取 MonitorRestTemplate
     *
     * @return
     */
    private MonitorRestTemplate getMonitorRestTemplate(OkHttp3ClientHttpRequestFactory okHttp3ClientHttpRequestFactory) {
        log.debug("创建BufferClientHttpRequestFactory客户端，方便从流中获取结果");
        // Buffering holds each response body in memory so it can be read more than once.
        BufferingClientHttpRequestFactory bufferingClientHttpRequestFactory = new BufferingClientHttpRequestFactory(okHttp3ClientHttpRequestFactory);

        MonitorRestTemplate monitorRestTemplate = new MonitorRestTemplate(bufferingClientHttpRequestFactory);

        //替换 默认的 StringHttpMessageConverter 为 UTF-8 编码
        monitorRestTemplate.getMessageConverters().set(1, new StringHttpMessageConverter(StandardCharsets.UTF_8));

        return monitorRestTemplate;
    }

    /**
     * 获取 okHttpClient的构造器
     *
     * @return
     */
    private OkHttpClient.Builder getOkHttpClientBuilder() {


        // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
        int cacheSize = 10 * 1024 * 1024;
        Cache cache = null;

        try {
            // Any failure here leaves cache null, and builder.cache(null) then runs the client
            // without a response cache.
            File tempFile = Files.createTempDirectory("tutu_OkHttpCache_").toFile();
            cache = new Cache(tempFile, cacheSize);
            tempFile.deleteOnExit();
        } catch (Exception e) {
            // 缓存创建失败时不使用缓存
        }

        if (CONN_POOL == null) {
            // Keep-alive is read in seconds, so 300 keeps idle connections for five minutes; the
            // three timeouts below are in milliseconds.
            int restMaxIdleConnections = restMonitorAutoConfiguration.REST_MAX_IDLE_CONNECTIONS;
            Long restKeepAliveDuration = restMonitorAutoConfiguration.REST_KEEP_ALIVE_DURATION ;
            CONN_POOL = new ConnectionPool(restMaxIdleConnections,restKeepAliveDuration, TimeUnit.SECONDS);
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(cache);
        builder.connectionPool(CONN_POOL);
        builder.connectTimeout(restMonitorAutoConfiguration.REST_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(restMonitorAutoConfiguration.REST_READ_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(restMonitorAutoConfiguration.REST_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);

        return builder;
    }
}
