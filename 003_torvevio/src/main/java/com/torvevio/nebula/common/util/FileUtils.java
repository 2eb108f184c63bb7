/*
 * Moves bytes between memory, local files and HTTP responses. writeLocalFile stores a byte array
 * as a new uniquely named file under a tmp folder, while readByte and readBytes drain a Feign
 * response body or any input stream into a byte array. Failures are rethrown as unchecked
 * exceptions, except that readByte lets its IOException propagate.
 */
package com.torvevio.nebula.common.util;

import feign.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * 处理文件相关的工具类
 *
 */
public final class FileUtils {

    /**
     * 日志对象
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtils.class);

    /**
     * 私有构造函数，用于禁止实例化
     */
    private FileUtils() {
        throw new IllegalStateException("静态类不能实例化");
    }

    /**
     * 将文件内容写入到本地中，并返回本地文件对象
     *
     * @param bytes
     * 要写入的文件内容
     * @param fileRoot
     * 文件存放的根路径
     * @param fileSuffix
     * 文件后缀
     * @return 存放在本地的文件对象
     */
    public static File writeLocalFile(byte[] bytes, String fileRoot, String fileSuffix) {
        if (fileRoot == null) {
            // With a null root the folder path becomes "//tmp", whereas "/data" gives "/data/tmp".
            fileRoot = "/";
        }
        String filePath = fileRoot + "/tmp";
        File folder = new File(filePath);
        if (!folder.exists()) {
            // The result of mkdirs is not checked, so a folder that cannot be made shows up at
            // createNewFile as an IOException.
            folder.mkdirs();
        }
        // StringUtils.join turns a null suffix into an empty string, so the name then ends in a
        // bare ".".
        String tmpFileName = StringUtils.join(new String[] {UUID.randomUUID().toString(), ".", fileSuffix});
        File file = new File(folder, tmpFileName);
        try {
            // createNewFile returns false when the name already exists, and Validate turns that
            // into IllegalArgumentException.
            Validate.isTrue(file.createNewFile(), "创建本地文件失败：%s", file.getAbsolutePath());
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(String.format("创建本地文件失败：%s", e.getMessage()));
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        // The file is left on disk after returning, and deleting it is up to the caller.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            byte[] contents = new byte[4096];
            int realLen = -1;
            while ((realLen = bais.read(contents, 0, contents.length)) != -1) {
                fos.write(contents, 0, realLen);
            }
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(String.format("未找到本地文件：%s", file.getAbsolutePath()));
        } catch (IOException e) {
            throw new IllegalArgumentException(String.format("读取本地文件失败：%s", e.getMessage()));
        }
        return file;
    }

    /**
     * 转成字节数组
     * @param response
     * @return 字节数组
     * @throws IOException
     */
    public static byte[] readByte(Response response) throws IOException {
        // A null response or any status other than 200 yields an empty array, the same result as
        // an empty 200 body.
        if(response != null && response.status() == HttpStatus.OK.value()){
            Response.Body body = response.body();
            // Try-with-resources closes the body stream and the buffer even when a read throws.
            try(InputStream inputStream = body.asInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream()
            ){
                int readSize;
                byte[] bytes = new byte[1024];
                while ((readSize = inputStream.read(bytes)) != -1) {
                    baos.write(bytes,0,readSize);
                }
                return baos.toByteArray();
            }
        }
        return new byte[0];
    }

    /**
     * 获取流中的字节码，每次读取长度为readLength
     * @param inputStream
     * @param readLength
     * @return 读取到的字节数组
     */
    public static byte[] readBytes(InputStream inputStream, int readLength){
        // Null input or a non-positive length gives an empty array instead of an exception.
        if (inputStream == null || readLength < 1) {
            return new byte[0];
        }

        // readLength only sets the chunk size; the loop still reads to end of stream, and the
        // stream is not closed here.
        byte[] b = new byte[readLength];
        int len;
        try (ByteArrayOutputStream outByte = new ByteArrayOutputStream()){
            while ((len = inputStream.read(b, 0, b.length)) != -1) {
                outByte.write(b, 0, len);
            }
            return outByte.toByteArray();
        }catch (IOException e){
            LOGGER.error(e.getMessage(),e);
            throw new UncheckedIOException(e);
        }
    }

}
