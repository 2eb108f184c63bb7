package com.torvevio.nebula.venus.sdk.event;

import java.io.File;

/**
 * Only onGetFile has a default, so implementers must supply the other three methods.
 */
public interface VenusFileEventListener {

    /**
     * 保存文件时事件的监听
     *
     * @param relativePath 文件在磁盘中的相对路径
     * @param fileName 原文件名
     * @param fileRename 重命名后的文件名称
     * @param contents 文件内容
     */
    public void onSaveFile(String relativePath, String fileName, String fileRename, byte[] contents);

    /**
     * 删除文件时事件的监听
     *
     * @param relativePath 文件在磁盘中的相对路径
     * @param fileName 原文件名
     * @param fileRename 重命名后的文件名称
     */
    public void onDeleteFile(String relativePath, String fileName, String fileRename);

    /**
     * 读取文件时事件的监听
     *
     * @param path 文件在磁盘中的相对路径
     * @param fileRename 文件名
     * @return byte
     */
    public byte[] onReadFileContent(final String path, final String fileRename);

    /**
     * 获取文件
     *
     * @param relativePath 文件路径
     * @param fileRename 文件重命名名称
     * @return File
     */
    default File onGetFile(final String relativePath, final String fileRename) {
        // Callers get null from any listener that does not override this, and must handle it.
        return null;
    }
}
