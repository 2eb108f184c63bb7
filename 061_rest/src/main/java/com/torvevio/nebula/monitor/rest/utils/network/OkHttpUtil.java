/*
 * Static HTTP helpers that share one OkHttpClient, built when the class loads.
 * getOkHttpClientBuilder returns a builder with a 10 MB cache in a new temp directory, 60-second
 * read and write timeouts and a GzipInterceptor. If the directory cannot be made, the builder has
 * no cache. The get and post variants add headers through getRequestBuilder and run the call
 * synchronously. They return the body text on a 2xx status and throw IOException otherwise,
 * closing the response in both cases. The shorter overloads pass null for params or headers.
 */
package com.torvevio.nebula.monitor.rest.utils.network;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OkHttp工具类
 */
public class OkHttpUtil {

    /**
     * Logs under the category name http rather than the class name: URLs, JSON request bodies and
     * response bodies, all at info level.
     */
    protected final static Logger logger = LoggerFactory.getLogger("http");

    /**
     * Used as both the read and the write timeout below; the builder sets no connect timeout of
     * its own.
     */
    public static final long DEFAULT_CONNECT_TIMEOUT_MILLIS = 60 * 1000L;

    /**
     * Built once during class initialization, so every static request method shares its connection
     * pool and disk cache.
     */
    private static final OkHttpClient myOkHttpClient = getOkHttpClientBuilder().build();//默认实例

    /**
     * Returns that same shared instance on every call, for callers that need the client itself.
     */
    public static OkHttpClient getDefaultOkHttpClient() {
        return myOkHttpClient;
    }

    /**
     * Each call creates a new temp directory and cache, so a client built from a fresh builder
     * does not share the default client's cache.
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(){
        final int cacheSize = 10 * 1024 * 1024;//10MB的缓存
        // Stays null if the temp directory cannot be created, and builder.cache(null) then leaves
        // the client with no HTTP cache.
        Cache cache = null;
        try {
            final File tempFile = Files.createTempDirectory("tutucall_OkHttpCache_").toFile();
            cache = new Cache(tempFile, cacheSize);
            tempFile.deleteOnExit(); //退出java程序时, 删除临时文件, 避免文件残留
        } catch (IOException e) {
        }
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(cache);
        builder.readTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);//默认读取超时60秒
        builder.writeTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS); //默认发送超时60秒
        //1-默认支持gzip的功能
        builder.addInterceptor(new GzipInterceptor());
        return builder;
    }

    /**
     * json字符串类型
     */
    public static final MediaType MediaType_JSON_UTF8 = MediaType.parse("application/json; charset=utf-8");

    /**
     * Charset for form-body encoding in the form post.
     */
    public static final Charset Charset_UTF8 = Charset.forName("UTF-8");

    /**
     * Sends the JSON with no extra headers.
     */
    public static String post(String url, String data) throws IOException {
        return post(url, data, null);
    }


    /**
     * 发送 application/json 请求
     *
     * @param url       请求的url
     * @param data      json字符串
     * @param headerMap 头部自定义参数
     * @return 响应的内容
     * @throws IOException 响应异常
     */
    public static String post(String url, String data, Map<String, String> headerMap) throws IOException {
        // The level check skips both log calls when info is off; when it is on, the whole request
        // body is logged.
        if (logger.isInfoEnabled()) {
            logger.info("[POST] {}", url);
            logger.info("[POST data] {}", data);
        }
        // Sent as application/json with utf-8; data goes out as given, with no parsing or
        // validation.
        RequestBody body = RequestBody.create(MediaType_JSON_UTF8, data);
        Request.Builder builder = getRequestBuilder(headerMap);
        Request request = builder.url(url).post(body).build();
        // execute blocks the calling thread until a response arrives or a timeout fires.
        Response response = myOkHttpClient.newCall(request).execute();
        if (response.isSuccessful()) {
            // string() reads the whole body into memory, so it has to run before close releases
            // the connection.
            String bodyText = response.body().string();
            response.close();
            if (logger.isInfoEnabled()) {
                logger.info("[Response data] {}", bodyText);
            }
            return bodyText;
        } else {
            //非2xx的返回, 抛出IOException
            response.close();
            // The response is closed first; the exception message carries the response's text
            // form, which includes the status code.
            throw new IOException("Unexpected code " + response);
        }
    }

    /**
     * 发送 get 请求
     *
     * @param url 请求的url
     * @return 响应的内容
     * @throws IOException 响应异常
     */
    public static String get(String url) throws IOException {
        // Plain GET with no query parameters and no headers.
        return get(url, null);
    }


    /**
     * 发送 get 请求
     *
     * @param url       请求的url
     * @param paramsMap get参数
     * @return 响应的内容
     * @throws IOException 响应异常
     */
    public static String get(String url, Map<String, String> paramsMap) throws IOException {
        // Adds the query parameters but no headers.
        return get(url, paramsMap, null);
    }

    /**
     * 发送 get 请求
     *
     * @param url       请求的url
     * @param paramsMap get参数
     * @param headerMap 头部自定义参数
     * @return 响应的内容
     * @throws IOException 响应异常
     */
    public static String get(String url, Map<String, String> paramsMap, Map<String, String> headerMap) throws IOException {
        // Each pair becomes &key=value with both parts URL-encoded; for example, {a: 1, b: x y}
        // gives &a=1&b=x+y, in the map's iteration order.
        if (paramsMap != null && !paramsMap.isEmpty()) {
            StringBuilder urlBuf = new StringBuilder();
            paramsMap.forEach((key, value) -> {
                String urlParam = String.format("&%s=%s", encodeParam(key), encodeParam(value));
                urlBuf.append(urlParam);
            });
            if (!url.contains("?")) {
                url = url + "?" + urlBuf.deleteCharAt(0); //第一个是&, 需要删除
            } else {
                url = url + urlBuf;
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("[GET] {}", url);
        }
        Request.Builder builder = getRequestBuilder(headerMap);
        Request request = builder.url(url).get().build();
        Response response = myOkHttpClient.newCall(request).execute();
        // Only 2xx counts as success; every other status goes to the else branch.
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            body.contentLength();
            String bodyText = body.string();
            response.close();
            if (logger.isInfoEnabled()) {
                logger.info("[Response data] {}", bodyText);
            }
            return bodyText;
        } else {
            //非2xx的返回, 抛出IOException
            response.close();
            throw new IOException("Unexpected code " + response);
        }
    }


    /**
     * 发送 Post 请求, FormBody
     *
     * @param url       请求的url
     * @param paramsMap post参数
     * @return 响应的内容
     * @throws IOException 响应异常
     */
    public static String post(String url, Map<String, String> paramsMap) throws IOException {
        // Sends the form with no extra headers.
        return post(url, paramsMap, null);
    }


    /**
     * 发送 Post 请求, FormBody
     *
     * @param url       请求的url
     * @param paramsMap post参数
     * @param headerMap 头部自定义参数
     * @return 响应的内容
     * @throws IOException 响应异常
     */
    public static String post(String url, Map<String, String> paramsMap, Map<String, String> headerMap) throws IOException {
        // paramsMap is iterated directly, so it must not be null here, unlike headerMap; an empty
        // map sends an empty form.
        FormBody.Builder builder = new FormBody.Builder(Charset_UTF8);
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        RequestBody formBody = builder.build();
        Request.Builder requestBuilder = getRequestBuilder(headerMap);
        Request request = requestBuilder.url(url).post(formBody).build();
        Response response = myOkHttpClient.newCall(request).execute();
        if (response.isSuccessful()) {
            String bodyText = response.body().string();
            response.close();
            if (logger.isInfoEnabled()) {
                logger.info("[Response data] {}", bodyText);
            }
            return bodyText;
        } else {
            //非2xx的返回, 抛出IOException
            response.close();
            throw new IOException("Unexpected code " + response);
        }
    }

    /**
     * Encodes one key or value in application/x-www-form-urlencoded style, so spaces become + and
     * reserved characters become %XX.
     */
    private static String encodeParam(String s) {
        try {
            // String.valueOf turns a null into the text null before encoding. Every JVM supports
            // UTF-8, so the catch only wraps a checked exception that cannot occur in practice.
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 构建带有自定义头部的请求
     */
    private static Request.Builder getRequestBuilder(Map<String, String> headerMap){
        // addHeader appends rather than replaces; a null map yields a builder with no headers.
        Request.Builder builder = new Request.Builder();
        if (headerMap != null) {
            for (Map.Entry<String, String> header : headerMap.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        return builder;
    }


}
