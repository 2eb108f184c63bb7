/*
 * Sets up the REST monitoring side: it scans the rest package for components, turns on Spring
 * caching and exposes a MonitorRestTemplate backed by OkHttp. The static builder method gives each
 * client a 10 MB disk cache in a fresh temp directory, 60-second read and write timeouts and a
 * gzip interceptor. The bean wraps that client in a buffering request factory.
 */
package com.torvevio.nebula.monitor.rest.config;

import com.torvevio.nebula.monitor.rest.utils.network.GzipInterceptor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;

/**
 * 基于REST相关服务的自动配置类
 *
 */
@Configuration
@EnableCaching
@ComponentScan(basePackages = {
        "com.torvevio.nebula.monitor.rest"
})
public class RestMonitorAutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(RestMonitorAutoConfiguration.class);

    @Value("${monitor.http.connect-timeout:60000}")
    public Long REST_CONNECT_TIMEOUT = 60000L;

    @Value("${monitor.http.read-timeout:60000}")
    public Long REST_READ_TIMEOUT = 60000L;

    @Value("${monitor.http.write-timeout:60000}")
    public Long REST_WRITE_TIMEOUT = 60000L;

    @Value("${monitor.http.max-idle-connection:5}")
    public int REST_MAX_IDLE_CONNECTIONS = 5;

    @Value("${monitor.http.keep-alive-duration:5}")
    public Long REST_KEEP_ALIVE_DURATION = 5L;

    /**
     * The client MonitorRestUtilService polls other nodes' figures with.
     */
    @Bean
    public MonitorRestTemplate getMonitorRestTemplate() {
        // Every call builds a new client, each with its own temp-directory cache.
        final OkHttpClient httpClient = getOkHttpClientBuilder().build();
        // Buffering keeps each response body in memory so it can be read more than once by the
        // caller.
        return new MonitorRestTemplate(new BufferingClientHttpRequestFactory(new OkHttp3ClientHttpRequestFactory(httpClient)));
    }

    /**
     * 构建OkHttpClient.Builder
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(){
        // 10 * 1024 * 1024 = 10,485,760 bytes, the most OkHttp stores in this disk cache.
        final int cacheSize = 10 * 1024 * 1024;//10MB的缓存
        // If creating the temp directory fails, cache stays null and the client runs with no HTTP cache
        // at all.
        Cache cache = null;
        try {
            // Each call creates a new uniquely named directory, so clients never share a cache
            // directory.
            final File tempFile = Files.createTempDirectory("tutu_OkHttpCache_").toFile();
            cache = new Cache(tempFile, cacheSize);
            tempFile.deleteOnExit(); //退出java程序时, 删除临时文件, 避免文件残留
        } catch (IOException ignore) {
        }
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(cache);
        // Both timeouts are literal 60000 ms values; no connect timeout is set, so OkHttp's own
        // default applies.
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);//默认读取超时60秒
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS); //默认发送超时60秒
        //1-默认支持gzip的功能
        builder.addInterceptor(new GzipInterceptor());
        // The builder is returned unbuilt so callers can add settings before calling build().
        return builder;
    }
}
