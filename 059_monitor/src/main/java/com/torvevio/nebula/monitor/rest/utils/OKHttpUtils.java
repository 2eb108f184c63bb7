/*
 * Wraps one shared OkHttpClient, built once when the class loads, behind blocking helpers that
 * return the response body as a string. The helpers cover POST with a JSON string, POST with form
 * fields, and GET. Each helper builds a Request with optional headers through getRequestBuilder,
 * runs it on the calling thread and closes the response. A non-2xx status becomes an IOException.
 * Response bodies are logged at info level under the "http" logger, and so are the URL and body of
 * a JSON POST and the URL of a GET.
 */
package com.torvevio.nebula.monitor.rest.utils;

import java.io.File;
import java.io.IOException;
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

public class OKHttpUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger("http");

    /**
     * Despite its name, this value is used only for the read and write timeouts, 60,000 ms = 60 s.
     * The builder below does not set a connect timeout.
     */
    public static final long DEFAULT_CONNECT_TIMEOUT_MILLIS = 60000;// 默认连接超时时间
    private static final OkHttpClient okHttpClient;

    public static final MediaType MediaType_JSON_UTF8 = MediaType.parse("application/json;charset=utf-8");
    public static final Charset Charset_UTF8 = Charset.forName("UTF-8");

    static {
        // The client is built once when the class loads, so every helper call shares its
        // connection pool and cache. Callers who need other settings can start from
        // getOkHttpClientBuilder.
        okHttpClient = getOkHttpClientBuilder().build();
    }

    public static OkHttpClient getDefaultOkHttpClient() {
        return okHttpClient;
    }


    /**
     * Each call returns a new builder with its own temp-directory cache of 10 * 1024 * 1024 =
     * 10,485,760 bytes. If the temp directory cannot be created, the error is swallowed and the cache
     * stays null, so the client runs without a cache.
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder() {
        //设置缓存大小10MB
        int cacheSize = 10 * 1024 * 1024;
        Cache cache = null;
        try {
            final File tempFile = Files.createTempDirectory("demoapp_OkHttpCache_").toFile();
            cache = new Cache(tempFile, cacheSize);
        } catch (IOException e) {
        }
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(cache);
        builder.readTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        builder.writeTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        return builder;
    }

    public static String post(String url, String bodyString) throws IOException {
        return post(url, bodyString, null);
    }

    public static String post(String url, String bodyString, Map<String, String> headerMap) throws IOException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("[POST] {}", url);
            LOGGER.info("[POST  data]  {}", bodyString);
        }
        // The string is sent as given, labelled as UTF-8 JSON; nothing here checks that it is
        // valid JSON.
        final RequestBody body = RequestBody.create(bodyString, MediaType_JSON_UTF8);
        Request.Builder builder = getRequestBuilder(headerMap);
        final Request request = builder.url(url).post(body).build();

        // execute() blocks the calling thread. Network failures and timeouts come out of this call
        // as IOException.
        final Response response = okHttpClient.newCall(request).execute();
        if (response.isSuccessful()) {
            // string() reads the whole body into memory, and the response is closed right after to
            // free the connection. On a non-2xx status, the exception message carries the
            // response's toString (protocol, code, message and URL), not its body.
            final String bodyText = response.body().string();
            response.close();
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("[Response data]  {}", bodyText);
            }
            return bodyText;
        } else {
            response.close();
            throw new IOException("Unexpected code" + response);
        }
    }


    public static String post(String url, final Map<String, String> paramsMap) throws IOException {
        return post(url, paramsMap, null);
    }

    public static String post(String url, final Map<String, String> paramsMap, Map<String, String> headerMap) throws IOException {
        FormBody.Builder builder = new FormBody.Builder(Charset_UTF8);
        // Each entry becomes a form field encoded in UTF-8. This loop needs a non-null paramsMap:
        // iterating a null map throws NullPointerException.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        RequestBody formBody = builder.build();


        final Request.Builder requestBuilder = getRequestBuilder(headerMap);
        final Request request = requestBuilder.url(url).post(formBody).build();
        final Response response = okHttpClient.newCall(request).execute();
        if (response.isSuccessful()) {
            final String bodyText = response.body().string();
            response.close();
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("[Response data]  {}", bodyText);
            }
            return bodyText;
        } else {
            response.close();
            throw new IOException("Unexpected code" + response);
        }
    }

    public static String get(String url) throws IOException {
        return get(url, null);
    }

    private static String get(String url, final Map<String, String> paramsMap) throws IOException {
        return get(url, paramsMap, null);
    }

    private static String get(String url, Map<String, String> paramsMap, Map<String, String> headerMap) throws IOException {
        // Pairs are added as "&key=value" with no URL encoding. If the URL has no '?', the leading
        // '&' is swapped for '?'. For a map that iterates a=1 then b=2, "/x" becomes "/x?a=1&b=2"
        // and "/x?z=0" becomes "/x?z=0&a=1&b=2".
        if (paramsMap != null && !paramsMap.isEmpty()) {
            final StringBuilder stringBuilder = new StringBuilder();
            paramsMap.forEach((key, value) -> {
                String urlParam = String.format("&%s=%s", key, value);
                stringBuilder.append(urlParam);
            });
            if (!url.contains("?")) {
                url += "?" + stringBuilder.deleteCharAt(0);
            } else {
                url += stringBuilder;
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("[GET]  {}", url);
        }

        Request.Builder builder = getRequestBuilder(headerMap);

        final Request request = builder.url(url).get().build();
        final Response response = okHttpClient.newCall(request).execute();
        if (response.isSuccessful()) {
            final ResponseBody responseBody = response.body();
            responseBody.contentLength();
            final String bodyText = responseBody.string();
            response.close();
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("[Response data]  {}", bodyText);
            }
            return bodyText;
        } else {
            response.close();
            throw new IOException("Unexpected code" + response);
        }
    }

    /**
     * A null headerMap yields a builder with no headers. Otherwise each entry is appended with
     * addHeader rather than set.
     */
    private static Request.Builder getRequestBuilder(Map<String, String> headerMap) {
        Request.Builder builder = new Request.Builder();
        if (headerMap != null) {
            for (Map.Entry<String, String> header : headerMap.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        return builder;
    }
}
