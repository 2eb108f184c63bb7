/*
 * Serves files from a local directory for configured host names and answers the request itself
 * instead of routing it. filter needs resources location, path and domains to be set, and the host
 * must equal one of the domains. The URL path must also begin with the configured path and end in
 * a file name whose suffix is not in excludeSuffixs; any other request goes on down the chain. A
 * matching request is resolved under the location directory and answered by writeResourceContent.
 * It gets write404 instead when the directory is absent, the file lies outside it, or reading
 * fails.
 */
package com.torvevio.nebula.gateway.local.filter;

import com.torvevio.nebula.gateway.local.config.GatewayProperties;
import com.torvevio.nebula.gateway.local.filter.bean.FilterOrder;
import com.torvevio.nebula.gateway.local.utils.FileTypeEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 静态资源过滤器
 */
@Component
public class StaticResourcesFilter implements GlobalFilter, Ordered {

    @Autowired
    private GatewayProperties gatewayProperties;

    @Override
    public int getOrder() {
        return FilterOrder.StaticResourcesFilter;
    }

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
        ServerHttpRequest serverHttpRequest = exchange.getRequest();
        URI sourceUrl = serverHttpRequest.getURI();
        String hostName = sourceUrl.getHost();
        GatewayProperties.Static resources = gatewayProperties.getResources();
        String[] domains = resources.getDomains();
        String location = resources.getLocation();
        String path = resources.getPath();
        // If any of these settings is missing, static serving is switched off entirely rather than
        // failing.
        if (StringUtils.isBlank(location) || StringUtils.isBlank(path) || domains == null || domains.length == 0) {
            return chain.filter(exchange);
        }
        try {
            // equalsAny compares with case, so a host must match a domain entry exactly.
            if (!StringUtils.equalsAny(hostName, domains)) {
                return chain.filter(exchange);
            }
            String urlPath = sourceUrl.getPath();
            //urlPath必须以path开头，否则就不拦截
            if (StringUtils.indexOf(urlPath, path) != 0) {
                return chain.filter(exchange);
            }
            // Example: /static/js/app.js gives the filename app.js and then the suffix js; a path
            // ending in '/' gives a blank filename and is passed on.
            String filename = StringUtils.substringAfterLast(urlPath, "/");
            if (StringUtils.isBlank(filename)) {
                //不是一个资源文件的请求，就放过去，由后续的拦截去处理
                return chain.filter(exchange);
            }
            String fileSuffix = StringUtils.substringAfterLast(filename, ".");
            if (StringUtils.isBlank(fileSuffix)) {
                //这里后缀都没有的话，肯定不是一个资源文件，也放过去不处理，由后续的去拦截
                return chain.filter(exchange);
            }
            //如果一个url结肢部分包含点，且该点后面最后的字符串包含在除外列表中，那么直接放过
            if (StringUtils.indexOf(urlPath, ".") != -1) {
                // This is the text after the last '.' of the whole path. Since the file name
                // already has a suffix, it is the same string as fileSuffix, and it is compared to
                // the excluded list without regard to case.
                String suffixs = StringUtils.substringAfterLast(urlPath, ".");
                String[] excludeSuffixs = gatewayProperties.getExcludeSuffixs();
                if (excludeSuffixs != null && excludeSuffixs.length > 0 && StringUtils.equalsAnyIgnoreCase(suffixs, excludeSuffixs)) {
                    return chain.filter(exchange);
                }
            }
            //整理出资源相对路径
            String relativePath = StringUtils.substringAfter(urlPath, path);
            //location应当是一个目录路径
            File rootFile = new File(location);
            //如果根路径不存在，或者根路径不是一个目录，那么就返回404
            if (!rootFile.exists() || !rootFile.isDirectory()) {
                // location must be an existing directory; otherwise every matching request gets a
                // 404.
                DataBuffer buffer = write404(exchange);
                return exchange.getResponse().writeWith(Flux.just(buffer));
            }
            // relativePath keeps its leading '/', e.g. /js/app.js for /static/js/app.js with path
            // /static, and File joins it under rootFile.
            File absoluteFile = new File(rootFile, relativePath);
            //资源文件必须位于根目录之内，否则返回404
            if (!absoluteFile.getCanonicalFile().toPath().startsWith(rootFile.getCanonicalFile().toPath())) {
                // Canonical paths resolve '..' and symbolic links first, so a relativePath such as
                // /../x lands outside rootFile and is refused here.
                DataBuffer buffer = write404(exchange);
                return exchange.getResponse().writeWith(Flux.just(buffer));
            }
            ByteArrayOutputStream fileContentOutputStream = new ByteArrayOutputStream();
            // The whole file is read into memory; a missing or unreadable file throws IOException
            // and ends in the 404 of the catch block.
            FileUtils.copyFile(absoluteFile, fileContentOutputStream);
            //按文件后缀写出资源内容
            DataBuffer buffer = writeResourceContent(exchange, fileContentOutputStream, StringUtils.join(new String[]{".", fileSuffix}));
            // writeWith sends the file and completes the response; the chain is not called, so no
            // route sees this request.
            return exchange.getResponse().writeWith(Flux.just(buffer));
        } catch (RuntimeException | IOException e) {
            DataBuffer buffer = write404(exchange);
            return exchange.getResponse().writeWith(Flux.just(buffer));
        }
    }

    /**
     * Sets status 404 and returns an empty buffer for the caller to pass to writeWith.
     */
    private DataBuffer write404(ServerWebExchange exchange) {
        ServerHttpResponse serverHttpResponse = exchange.getResponse();
        serverHttpResponse.setStatusCode(HttpStatus.NOT_FOUND);
        DataBuffer buffer = exchange.getResponse().bufferFactory().wrap("".getBytes());
        return buffer;
    }

    /**
     * Builds a 200 response from the buffered bytes. The content type comes from FileTypeEnum for
     * the dotted suffix, such as .js, falls back to text/plain when blank, and always gets ";
     * charset=UTF-8" appended. Content-Length is the byte count, Date is the current time and
     * Content-Language is zh-CN from Locale.CHINA.
     */
    private DataBuffer writeResourceContent(ServerWebExchange exchange, ByteArrayOutputStream fileContentOutputStream, String fileSuffix) {
        ServerHttpResponse serverHttpResponse = exchange.getResponse();
        byte[] resourceContent = fileContentOutputStream.toByteArray();
        serverHttpResponse.setStatusCode(HttpStatus.OK);
        HttpHeaders httpHeaders = serverHttpResponse.getHeaders();
        String contentType = FileTypeEnum.mappingContentType(fileSuffix);
        if (StringUtils.isBlank(contentType)) {
            contentType = "text/plain";
        }
        httpHeaders.set(HttpHeaders.CONTENT_TYPE, contentType + "; charset=UTF-8");
        httpHeaders.setContentLength(resourceContent.length);
        httpHeaders.setDate(new Date().getTime());
        httpHeaders.setContentLanguage(Locale.CHINA);
        DataBuffer buffer = exchange.getResponse().bufferFactory().wrap(resourceContent);
        return buffer;
    }
}
