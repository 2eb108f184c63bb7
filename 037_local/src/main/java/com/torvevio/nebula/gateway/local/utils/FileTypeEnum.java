/*
 * Maps static file suffixes, dot included, to HTTP Content-Type values; the lookup scans every
 * constant in declaration order and returns the first case-insensitive match.
 */
package com.torvevio.nebula.gateway.local.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 静态资源文件后缀与HTTP Content-Type的对应关系
 */
public enum FileTypeEnum {
    /**
     * Several suffixes share one type: htm and html give text/html, jpg and jpeg give image/jpeg,
     * json and map give application/json.
     */
    HTML(".html", "text/html"),
    HTM(".htm", "text/html"),
    CSS(".css", "text/css"),
    JS(".js", "application/javascript"),
    JSON(".json", "application/json"),
    MAP(".map", "application/json"),
    XML(".xml", "text/xml"),
    TXT(".txt", "text/plain"),
    PNG(".png", "image/png"),
    JPG(".jpg", "image/jpeg"),
    JPEG(".jpeg", "image/jpeg"),
    GIF(".gif", "image/gif"),
    SVG(".svg", "image/svg+xml"),
    ICO(".ico", "image/x-icon"),
    WEBP(".webp", "image/webp"),
    PDF(".pdf", "application/pdf"),
    WOFF(".woff", "font/woff"),
    WOFF2(".woff2", "font/woff2"),
    TTF(".ttf", "font/ttf"),
    EOT(".eot", "application/vnd.ms-fontobject");

    private final String suffix;
    private final String contentType;

    FileTypeEnum(String suffix, String contentType) {
        this.suffix = suffix;
        this.contentType = contentType;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * 按照文件后缀（例如“.css”，不区分大小写）查找对应的Content-Type
     *
     * @param suffix 文件后缀
     * @return Content-Type；没有对应的后缀时返回null
     */
    public static String mappingContentType(String suffix) {
        if (StringUtils.isBlank(suffix)) {
            return null;
        }
        for (FileTypeEnum fileType : values()) {
            // The suffix must include the dot, so ".CSS" matches text/css but "css" matches
            // nothing and yields null.
            if (StringUtils.equalsIgnoreCase(fileType.suffix, suffix)) {
                return fileType.contentType;
            }
        }
        return null;
    }
}
