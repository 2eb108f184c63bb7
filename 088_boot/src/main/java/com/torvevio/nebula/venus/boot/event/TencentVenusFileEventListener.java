/*
 * Stores, deletes and reads files in an object storage bucket, building a fresh COS client for
 * every operation and shutting it down in a finally block. Keys are relativePath + "/" +
 * fileRename with no normalisation, so "img" and "a.png" give "img/a.png", while "/img/" gives
 * "/img//a.png". Saving copies the bytes to a temporary file and uploads it through a transfer
 * manager, blocking until the upload is done and logging progress every two seconds. Saving
 * rethrows its failures, whereas delete failures and read IOExceptions are only logged.
 */
package com.torvevio.nebula.venus.boot.event;

import com.torvevio.nebula.venus.sdk.event.VenusFileEventListener;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.exception.CosClientException;
import com.qcloud.cos.http.HttpProtocol;
import com.qcloud.cos.model.COSObject;
import com.qcloud.cos.model.GetObjectRequest;
import com.qcloud.cos.model.PutObjectRequest;
import com.qcloud.cos.region.Region;
import com.qcloud.cos.transfer.Transfer;
import com.qcloud.cos.transfer.TransferManager;
import com.qcloud.cos.transfer.TransferProgress;
import com.qcloud.cos.transfer.Upload;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName TencentVenusFileEventListener
 * @Description 腾讯云的实现
 */

public class TencentVenusFileEventListener implements VenusFileEventListener {

    private static final Logger log = LoggerFactory.getLogger(TencentVenusFileEventListener.class);

    /** 腾讯云-ak */
    private String accessKey;
    /** 腾讯云-密钥 */
    private String secretKey;
    /** 腾讯云-节点 */
    private String endpoint;
    /** 腾讯云-桶 */
    private String bucket;

    /**
     * The constructor only stores the settings; each method builds its own client from them.
     */
    public TencentVenusFileEventListener(String accessKey, String secretKey, String endpoint, String bucket) {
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
        // The content is first written to a temporary local file, deleted after the upload,
        // because the upload below takes a File. A write failure is logged and the save fails
        // without uploading.
        File file;
        // If the temporary file cannot be created, the save aborts with an UncheckedIOException
        // before any client is built.
        try {
            file = File.createTempFile("venus", null);
        } catch (IOException e) {
            log.error(String.format("上传文件错误:%s", e.getMessage()), e);
            throw new UncheckedIOException(e);
        }
        try (OutputStream output = new FileOutputStream(file); BufferedOutputStream bufferedOutput = new BufferedOutputStream(output)) {
            bufferedOutput.write(fileContext);
        } catch (IOException e) {
            log.error(String.format("上传文件错误:%s", e.getMessage()), e);
            // The partly written temporary file is removed here, because the finally block that
            // deletes it later is not reached on this path.
            file.delete();
            throw new UncheckedIOException(e);
        }
        // 生成cos客户端
        COSClient cosclient = this.buildCosClient();

        // Each save gets its own 32-thread pool for the transfer manager, released together with
        // it in the finally block.
        ExecutorService threadPool = Executors.newFixedThreadPool(32);
        TransferManager transferManager = new TransferManager(cosclient, threadPool);
        try {
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, relativePath + "/" + fileRename, file);
            // The start time is taken before the upload begins and the end time after
            // waitForUploadResult returns, so the logged duration includes the progress polling.
            long startTime = System.currentTimeMillis();
            // 返回一个异步结果Upload, 可同步的获取上传的结果
            Upload upload = transferManager.upload(putObjectRequest);
            // 显示上传进度
            showTransferProgress(upload);
            // This call blocks until the upload completes; a failure surfaces as a
            // CosClientException, which is rethrown after logging.
            upload.waitForUploadResult();
            long endTime = System.currentTimeMillis();
            log.info(String.format("耗时：%d毫秒", (endTime - startTime)));
        } catch (CosClientException e) {
            log.error(String.format("上传文件错误:%s", e.getMessage()), e);
            throw e;
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the interruption is wrapped in a
            // CosClientException, so callers see a single exception type.
            Thread.currentThread().interrupt();
            log.error(String.format("上传文件错误:%s", e.getMessage()), e);
            throw new CosClientException(String.format("上传文件错误:%s", e.getMessage()), e);
        } finally {
            // 关闭 transferManager
            transferManager.shutdownNow();
            // 关闭 COS 客户端
            cosclient.shutdown();
            // The temporary file is removed whether the upload succeeded or threw.
            file.delete();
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
        // 生成cos客户端
        COSClient cosClient = this.buildCosClient();
        try {
            // A failed delete is logged and swallowed; the client is shut down either way.
            cosClient.deleteObject(bucket, relativePath + "/" + fileRename);
        } catch (Exception e) {
            log.error(String.format("删除文件错误:%s", e.getMessage()), e);
        } finally {
            cosClient.shutdown();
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
    public byte[] onReadFileContent(String relativePath, String fileRename) {
        // The array is returned empty when reading the stream throws an IOException; exceptions of
        // other types from getObject propagate after the client is shut down.
        byte[] fileContents = new byte[0];
        // 生成cos客户端
        COSClient cosClient = this.buildCosClient();
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            boolean useTrafficLimit = false;
            GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, relativePath + "/" + fileRename);

            if (useTrafficLimit) {
                // 设置下载限速,  8388608 限速8Mb/s
                int trafficLimit = 8 * 1024 * 1024;
                getObjectRequest.setTrafficLimit(trafficLimit);
            }

            // ossObject包含文件所在的存储空间名称、文件名称、文件元信息以及一个输入流。
            COSObject cosObject = cosClient.getObject(getObjectRequest);

            // The content is copied in chunks of up to 204800 bytes until read returns -1.
            int maxLen = 200 * 1024;
            byte[] readContext = new byte[maxLen];
            int realen;
            while (true) {
                if ((realen = cosObject.getObjectContent().read(readContext, 0, maxLen)) != -1) {
                    out.write(readContext, 0, realen);
                } else {
                    break;
                }
            }
            fileContents = out.toByteArray();
        } catch (IOException e) {
            log.error(String.format("无法读取对象内容流:%s", e.getMessage()), e);
        } finally {
            // 关闭客户端
            cosClient.shutdown();
        }
        return fileContents;
    }

    /**
     * 显示上传进度
     *
     * @param transfer
     */
    private static void showTransferProgress(Transfer transfer) {
        log.info(transfer.getDescription());
        // The method sleeps before each check, so a call waits at least two seconds even for a
        // transfer that is already done.
        do {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                // On interruption it returns without logging the final state, leaving the
                // interrupt flag set for the caller.
                Thread.currentThread().interrupt();
                return;
            }
            TransferProgress progress = transfer.getProgress();
            long so_far = progress.getBytesTransferred();
            long total = progress.getTotalBytesToTransfer();
            double pct = progress.getPercentTransferred();
            // With 1024 of 2048 bytes sent, this logs "[1024 / 2048] = 50.00%".
            log.info(String.format("[%d / %d] = %.02f%%\n", so_far, total, pct));
        } while (transfer.isDone() == false);
        // 传输最终状态
        log.info("{}", transfer.getState());
    }

    /**
     * 构建COSClient实例，每次调用都新建，使用后由调用方关闭
     *
     * @return
     */
    private COSClient buildCosClient() {
        // 初始化用户身份信息(secretId, secretKey)。
        COSCredentials cred = new BasicCOSCredentials(accessKey, secretKey);
        // 设置bucket的区域
        // clientConfig中包含了设置region, https, 超时, 代理等set方法
        Region region = new Region(endpoint);
        // The endpoint setting is used as the region name rather than as a host URL, and the
        // client is set to use HTTPS.
        ClientConfig clientConfig = new ClientConfig(region);
        // 这里建议设置使用https协议
        clientConfig.setHttpProtocol(HttpProtocol.https);
        // 生成cos客户端。
        return new COSClient(cred, clientConfig);
    }
}
