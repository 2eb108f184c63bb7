/*
 * Stores, deletes and reads files in an object storage bucket through one OSS client, built on
 * first use and kept for the listener's lifetime. Each operation turns the relative path and
 * stored file name into an object key with handleRelativePath, then calls the client from
 * buildOssClient. Save and delete log and swallow every exception, while read returns an empty
 * array when an IOException occurs.
 */
package com.torvevio.nebula.venus.boot.event;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.model.OSSObject;
import com.torvevio.nebula.venus.sdk.event.VenusFileEventListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName AliYunVenusFileEventListener
 * @Description 阿里云的实现
 */

public class AliYunVenusFileEventListener implements VenusFileEventListener {

    private static final Logger log = LoggerFactory.getLogger(AliYunVenusFileEventListener.class);

    /** 阿里云-ak */
    private String accessKey;
    /** 阿里云-密钥 */
    private String secretKey;
    /** 阿里云-节点 */
    private String endpoint;
    /** 阿里云-桶 */
    private String bucket;

    /**
     * Written once under the lock in buildOssClient and volatile, so threads that skip the lock
     * see the fully built client. Nothing in this class shuts it down.
     */
    private volatile OSS oss;

    /**
     * No client is built here; the credentials are first used on the first storage call.
     */
    public AliYunVenusFileEventListener(String accessKey, String secretKey, String endpoint, String bucket) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.endpoint = endpoint;
        this.bucket = bucket;
    }

    /**
     * Normalises the key prefix by dropping one leading "/" and ensuring a trailing "/". For
     * example "/img/a" becomes "img/a/", while "" and "/" become "" (the bucket root). A null
     * path throws NullPointerException.
     */
    private String handleRelativePath(String relativePath) {
        relativePath = relativePath.startsWith("/") ? relativePath.substring(1) : relativePath;
        // Returning early keeps the root prefix empty, so relativePath "" with file "a.png" gives
        // the key "a.png" rather than "/a.png".
        if (relativePath.isEmpty()) {
            return relativePath;
        }
        relativePath = relativePath.endsWith("/") ? relativePath : relativePath + "/";
        return relativePath;
    }

    /**
     * <p>
     * 当需要保存文件时被执行
     * </p>
     *
     * @param relativePath 文件的相对路径
     * @param fileName     文件名称
     * @param fileRename    源文件名
     * @param fileContext  文件的字节流
     */
    public void onSaveFile(String relativePath, String fileName, String fileRename, byte[] fileContext) {
        // Any exception, including one from a null path or null content, is logged below and not
        // rethrown, so callers get no signal that the upload failed.
        try {
            OSS ossClient = this.buildOssClient();

            // 上传文件到oss
            ossClient.putObject(bucket, this.handleRelativePath(relativePath) + fileRename, new ByteArrayInputStream(fileContext));

        } catch (Exception e) {
            log.error(String.format("上传文件错误:%s", e.getMessage()), e);
        }
    }

    /**
     * <p>
     * 当需要删除文件的时候被调用
     * </p>
     *
     * @param relativePath 文件的相对路径
     * @param fileName     文件名称
     * @param fileRename    源文件名
     */
    public void onDeleteFile(String relativePath, String fileName, String fileRename) {
        // Delete failures, like upload failures, are logged and swallowed.
        try {
            OSS ossClient = this.buildOssClient();
            ossClient.deleteObject(bucket, this.handleRelativePath(relativePath) + fileRename);
        } catch (Exception e) {
            log.error(String.format("删除文件错误:%s", e.getMessage()), e);
        }
    }

    /**
     * 当需要获取文件的时候被调用
     * <p>
     * 获取文件需要两个主要参数，一个是文件的相对路径，一个是文件的命名
     * </p>
     *
     * @param relativePath 文件的相对路径
     * @param fileRename    源文件名
     */
    @Override
    public byte[] onReadFileContent(String relativePath, String fileRename) {
        // The array stays empty if reading fails with an IOException; exceptions of other types
        // from the client reach the caller.
        byte[] fileContents = new byte[0];
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            OSS ossClient = this.buildOssClient();
            // ossObject包含文件所在的存储空间名称、文件名称、文件元信息以及一个输入流。
            OSSObject ossObject = ossClient.getObject(bucket, this.handleRelativePath(relativePath) + fileRename);
            // The content is read in chunks of at most 200 * 1024 = 204800 bytes, each appended to
            // out until read returns -1.
            int maxLen = 200 * 1024;
            byte[] readContext = new byte[maxLen];
            int realen;
            try {
                while (true) {
                    if ((realen = ossObject.getObjectContent().read(readContext, 0, maxLen)) != -1) {
                        out.write(readContext, 0, realen);
                    } else {
                        break;
                    }
                }
            } finally {
                // The object's content stream is closed even when a read throws, before the outer
                // catch logs the error.
                ossObject.getObjectContent().close();
            }
            fileContents = out.toByteArray();
        } catch (IOException e) {
            log.error(String.format("无法读取对象内容流:%s", e.getMessage()), e);
        }
        return fileContents;
    }


    /**
     * 构建OSS客户端
     *
     * @return
     */
    private OSS buildOssClient() {
        // 初始化一个OSSClient
        while (oss == null) {
            // Double-checked locking: only the first thread to find oss still null under the lock
            // builds the client, so concurrent first calls share one instance.
            synchronized (this) {
                if (oss == null) {
                    oss = new OSSClientBuilder().build(endpoint, accessKey, secretKey);
                }
            }
        }
        return oss;
    }
}
