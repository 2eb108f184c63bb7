package com.torvevio.nebula.venus.sdk.service.image;

import java.io.IOException;

/**
 * 图片处理服务
 */
public interface ImageHandleService {

    /**
     * 根据上传时返回的文件id获取图片内容，并按特效说明处理
     *
     * @param id      文件id
     * @param special 特效说明（可以为null）
     * @return 图片内容，文件不存在时为null
     */
    public byte[] imageQueryById(final String id, final String special) throws IOException;

    /**
     * 按文件的相对路径、文件名（不含扩展名）和扩展名获取图片内容，并按特效说明处理
     *
     * @param relativePath 文件的相对路径
     * @param imageFile    重命名后的文件名（不含扩展名）
     * @param prefix       文件扩展名
     * @param special      特效说明（可以为null）
     */
    public byte[] imageQuery(final String relativePath, String imageFile, String prefix, String special) throws IOException;

    /**
     * 获取原图内容
     *
     * @param relativePath 文件的相对路径
     * @param fileRename   重命名后的文件名
     */
    public byte[] imageQuery(final String relativePath, String fileRename) throws IOException;
}
