package com.torvevio.platform.venus.sdk.event;

/**
 * 文件操作事件回调接口
 *
 */
public interface VenusFileEventListener {
    /**
     * 保存文件回调接口
     *
     * @param relativeLocal 文件相对路径
     * @param fileName      文件名称
     * @param fileRename    文件名称(重命名)
     * @param content       文件内容
     */
    void onSaveFile(String relativeLocal, String fileName, String fileRename, byte[] content);

    /**
     * 删除文件回调接口
     *
     * @param relativeLocal 文件相对路径
     * @param fileName      文件名称
     * @param fileRename    文件名称(重命名)
     */
    void onDeleteFile(String relativeLocal, String fileName, String fileRename);

    /**
     * 读取文件内容回调接口
     *
     * @param filePath   文件路径(包括文件名)
     * @param fileRename 文件名称(重命名)
     * @return 文件内容
     */
    byte[] onReadFileContent(String filePath, String fileRename);
}
