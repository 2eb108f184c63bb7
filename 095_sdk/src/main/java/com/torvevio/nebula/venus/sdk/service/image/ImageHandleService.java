package com.torvevio.nebula.venus.sdk.service.image;

import java.io.IOException;

/**
 * 图片处理服务
 */
public interface ImageHandleService {

    /**
     * 根据数据库中配置的id获取系统指定的图片图片
     *
     * @param tenantCode 租户Code
     * @param id         id
     * @return
     */
    public byte[] imageQueryById(final String tenantCode,final String id) throws IOException;

    /**
     * 获取系统指定的图片图片
     *
     * @param tenantCode    租户Code
     * @param filePath   文件路径
     * @param width      宽
     * @param height     高
     */
    public byte[] imageQuery(final String tenantCode,String filePath, String width, String height) throws IOException;

    /**
     * 获取系统指定的图片图片
     *
     * @param tenantCode    租户Code
     * @param filePath   文件路径
     */
    public byte[] imageQuery(final String tenantCode,String filePath) throws IOException;
}
