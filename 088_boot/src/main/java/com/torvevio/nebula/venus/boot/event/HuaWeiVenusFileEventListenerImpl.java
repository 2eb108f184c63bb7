package com.torvevio.nebula.venus.boot.event;

import com.torvevio.nebula.venus.sdk.event.VenusFileEventListener;
import com.obs.services.ObsClient;
import com.obs.services.model.ObsObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName HuaWeiVenusFileEventListenerImpl
 */
public class HuaWeiVenusFileEventListenerImpl implements VenusFileEventListener {

    private static final Logger log = LoggerFactory.getLogger(HuaWeiVenusFileEventListenerImpl.class);

    /** 华为云-ak */
    private String accessKey;
    /** 华为云-密钥 */
    private String secretKey;
    /** 华为云-节点 */
    private String endpoint;
    /** 华为云-桶 */
    private String bucket;

    public HuaWeiVenusFileEventListenerImpl(String accessKey, String secretKey,
                                            String endpoint, String bucket) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.endpoint = endpoint;
        this.bucket = bucket;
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
        // A new ObsClient is opened for each call and closed by try-with-resources, so no client
        // is shared between calls.
        try (ObsClient obsClient = this.buildObsClient()) {
            // Keys are joined with "/", independent of the host OS. relativePath is
            // used as given, not normalised like in the Aliyun listener.
            obsClient.putObject(bucket, relativePath + "/" + fileRename, new ByteArrayInputStream(fileContext));
        } catch (Exception e) {
            log.error(String.format("上传文件错误:%s", e.getMessage()), e);
        }
        log.debug("=======do onSaveFile");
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
        // Uses the same key rule as onSaveFile, so a saved object is found with the same
        // relativePath and fileRename.
        try (ObsClient obsClient = this.buildObsClient()) {
            obsClient.deleteObject(bucket, relativePath + "/" + fileRename);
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
        // An empty array is returned when reading fails. Only IOException is caught; the client
        // and buffer are closed on every path.
        byte[] fileContents = new byte[0];
        try (ObsClient obsClient = this.buildObsClient();
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // ossObject包含文件所在的存储空间名称、文件名称、文件元信息以及一个输入流。
            ObsObject ossObject = obsClient.getObject(bucket, relativePath + "/" + fileRename);
            // Same 204800 byte chunked copy until read returns -1.
            int maxLen = 200 * 1024;
            byte[] readContext = new byte[maxLen];
            int realen;
            while (true) {
                if ((realen = ossObject.getObjectContent().read(readContext, 0, maxLen)) != -1) {
                    out.write(readContext, 0, realen);
                } else {
                    break;
                }
            }
            fileContents = out.toByteArray();
        } catch (IOException e) {
            log.error(String.format("无法读取对象内容流:%s", e.getMessage()), e);
        }
        return fileContents;
    }


    /**
     * 构建OBS客户端 需要调用成功后手动释放
     *
     * @return
     */
    private ObsClient buildObsClient() {
        // 初始化一个obsClient
        return new ObsClient(accessKey, secretKey, endpoint);
    }
}
