/*
 * Writes and reads ZIP entries whose names are built from a relative path and a file name. Both
 * writeZipFile overloads and the lookups build names through entryName, so a file written with a
 * (path, name) pair is found again by getZipEntry or readZipFile with the same pair. Entries are
 * opened and closed here, but the ZipOutputStream and ZipFile are left open for the caller to
 * close.
 */
package com.torvevio.nebula.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * 读写ZIP文件条目的工具类。
 * 按“相对路径 + 文件名”存放的文件，在ZIP中的条目名为“相对路径/文件名”（去掉开头的“/”）
 */
public final class ZipFileUtils {

    private ZipFileUtils() {
        // Throws even when reached reflectively, so the private access is not the only barrier to
        // instantiation.
        throw new IllegalStateException("静态类不能实例化");
    }

    /**
     * 将内容写为ZIP中的一个条目
     *
     * @param zos       ZIP输出流
     * @param entryName 条目名
     * @param bytes     条目内容
     * @throws IOException 写入失败时抛出
     */
    public static void writeZipFile(ZipOutputStream zos, String entryName, byte[] bytes) throws IOException {
        zos.putNextEntry(new ZipEntry(entryName));
        // Null content still produces an empty entry, so the name exists in the archive.
        if (bytes != null) {
            zos.write(bytes);
        }
        zos.closeEntry();
    }

    /**
     * 将相对路径下的文件内容写为ZIP中的一个条目
     *
     * @param zos           ZIP输出流
     * @param relativeLocal 文件的相对路径
     * @param fileName      文件名
     * @param bytes         文件内容
     * @throws IOException 写入失败时抛出
     */
    public static void writeZipFile(ZipOutputStream zos, String relativeLocal, String fileName, byte[] bytes) throws IOException {
        writeZipFile(zos, entryName(relativeLocal, fileName), bytes);
    }

    /**
     * 按相对路径和文件名查找ZIP中的条目，没有时返回null
     */
    public static ZipEntry getZipEntry(ZipFile zipFile, String relativeLocal, String fileName) {
        return zipFile.getEntry(entryName(relativeLocal, fileName));
    }

    /**
     * 按相对路径和文件名读取ZIP中条目的内容
     *
     * @throws IOException 条目不存在或者读取失败时抛出
     */
    public static byte[] readZipFile(ZipFile zipFile, String relativeLocal, String fileName) throws IOException {
        ZipEntry entry = getZipEntry(zipFile, relativeLocal, fileName);
        // A missing entry fails here with the NullPointerException from Validate, whose message
        // carries the built entry name.
        Validate.notNull(entry, "ZIP文件中不存在文件：%s", entryName(relativeLocal, fileName));
        // try-with-resources closes the entry stream; readAllBytes loads the whole entry into
        // memory.
        try (InputStream is = zipFile.getInputStream(entry)) {
            return is.readAllBytes();
        }
    }

    /**
     * Example: relativeLocal "/a/b/" with fileName "c.txt" strips to "a/b/", then "a/b", giving
     * "a/b/c.txt"; a null, empty or "/" path yields just "c.txt".
     */
    private static String entryName(String relativeLocal, String fileName) {
        String path = StringUtils.stripStart(StringUtils.defaultString(relativeLocal), "/");
        if (StringUtils.isBlank(path)) {
            return fileName;
        }
        return StringUtils.join(StringUtils.stripEnd(path, "/"), "/", fileName);
    }
}
