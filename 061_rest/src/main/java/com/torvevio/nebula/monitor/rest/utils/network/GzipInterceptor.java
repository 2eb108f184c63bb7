/*
 * Wraps chain.proceed with gzip negotiation on the way out and decompression on the way back.
 */
package com.torvevio.nebula.monitor.rest.utils.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.GzipSource;
import okio.Okio;

/**
 * OkHttp的gzip支持：请求未指定Accept-Encoding时声明接受gzip，响应以gzip编码返回时将其解压，
 * 使调用方拿到的始终是解压后的响应体
 */
public class GzipInterceptor implements Interceptor {

    private static final String ACCEPT_ENCODING = "Accept-Encoding";
    private static final String CONTENT_ENCODING = "Content-Encoding";
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String GZIP = "gzip";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A caller-set Accept-Encoding is left unchanged, but a gzip response is still
        // decompressed below.
        if (request.header(ACCEPT_ENCODING) == null) {
            request = request.newBuilder().header(ACCEPT_ENCODING, GZIP).build();
        }
        Response response = chain.proceed(request);
        ResponseBody body = response.body();
        // Exact, case-insensitive comparison. Any other encoding, such as deflate or a list like
        // "gzip, br", passes through still encoded.
        if (body == null || !GZIP.equalsIgnoreCase(response.header(CONTENT_ENCODING))) {
            return response;
        }
        MediaType contentType = body.contentType();
        GzipSource gzipSource = new GzipSource(body.source());
        // Both headers are removed because they describe the compressed bytes. Length -1 marks the
        // new body's size as unknown. Decompression happens lazily as the caller reads the body.
        return response.newBuilder()
                .removeHeader(CONTENT_ENCODING)
                .removeHeader(CONTENT_LENGTH)
                .body(ResponseBody.create(contentType, -1L, Okio.buffer(gzipSource)))
                .build();
    }
}
