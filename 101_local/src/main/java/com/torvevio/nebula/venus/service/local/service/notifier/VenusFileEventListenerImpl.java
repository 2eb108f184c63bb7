/*
 * Stores, deletes, reads and locates files on local disk below a configured root directory. Every
 * method builds a path as the root, then the relative path, then "/" and the stored file name, and
 * rejects any path that normalises to somewhere outside the root. Saving also enforces a size
 * limit, a relative-path pattern and an extension whitelist before creating directories and
 * writing the bytes; reads return an empty array or null when the target is missing or not a
 * regular file.
 */
package com.torvevio.nebula.venus.service.local.service.notifier;

import com.torvevio.nebula.venus.sdk.config.SimpleVenusProperties;
import com.torvevio.nebula.venus.sdk.event.VenusFileEventListener;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @see com.torvevio.nebula.venus.sdk.event.VenusFileEventListener
 *
 */
public class VenusFileEventListenerImpl implements VenusFileEventListener {

    @Autowired
    private SimpleVenusProperties venusProperties;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(VenusFileEventListenerImpl.class);

    @Override
    public void onSaveFile(String relativePath, String fileName, String fileRename, byte[] fileContext) {
        long fileSize = fileContext.length;
        LOGGER.debug("====fiel Upload====originalFilename:{},fileSize:{}", fileName, fileSize);
        // The limit is configured in megabytes and the comparison is strict: a maxFileSize of 5
        // requires fewer than 5 * 1024 * 1024 = 5242880 bytes.
        Validate.isTrue(fileSize < venusProperties.getMaxFileSize() * 1024 * 1024,
                "image file should be less than %dMB!", venusProperties.getMaxFileSize());
        if(!StringUtils.isBlank(relativePath)){
            // The whole relative path must match, starting with '/' followed by letters, digits,
            // underscores, slashes or dots, so "/img/a_1" passes and "img" fails; dots are
            // allowed, so ".." gets through here and is stopped by the root check below.
            Validate.matchesPattern(relativePath, "/{1}[a-z|A-Z|0-9|_|/|\\.]+", "relativePath must begin with chartset '/' or relativePath noncompliance !!");
        }
        // The extension is the text after the last dot, so "photo.JPG" gives "JPG"; a name with no
        // dot gives the whole name, since lastIndexOf returns -1 and substring then starts at 0.
        int nodeIndex = StringUtils.lastIndexOf(fileName, ".");
        final String filePrefix = StringUtils.substring(fileName, nodeIndex + 1, fileName.length());
        // The configured whitelist is copied into a new set, so adding "txt" leaves the properties
        // untouched; txt is thus always accepted, and matching ignores case.
        Set<String> whitePrefixSet = Sets.newHashSet(this.venusProperties.getWhitePrefixs());
        whitePrefixSet.add("txt");
        Validate.isTrue(whitePrefixSet.stream().anyMatch(
                item -> StringUtils.equalsAnyIgnoreCase(item, filePrefix)),
                "不支持的文件格式：%s", fileName);

        // StringUtils.join concatenates with no separator and treats a null relativePath as empty,
        // so root /data/files with /img gives /data/files/img.
        final String absoluteDirPath = StringUtils.join(this.venusProperties.getFileRoot(), relativePath);
        File absoluteDirPathFile = new File(absoluteDirPath);
        // Both the directory and the final file are checked before mkdirs runs, so no directory is
        // created outside the root and a fileRename such as ../x is rejected.
        this.validateInsideFileRoot(absoluteDirPathFile);
        this.validateInsideFileRoot(new File(StringUtils.join(absoluteDirPath, "/", fileRename)));
        if(!absoluteDirPathFile.exists()){
            Validate.isTrue(absoluteDirPathFile.mkdirs(), "无法创建指定的文件夹，因为没有操作权限[%s]，请检查文件存储的操作目录的权限!", absoluteDirPath);
        }
        String fullPath = StringUtils.join(absoluteDirPath, "/", fileRename);
        // FileOutputStream replaces any existing file of the same name; the bytes are copied
        // across in 200 KB chunks.
        try (FileOutputStream fileOut = new FileOutputStream(new File(fullPath))) {
            try (ByteArrayInputStream byteIn = new ByteArrayInputStream(fileContext)) {
                int maxLen = 200 * 1024;
                byte[] readContext = new byte[maxLen];
                int bytesRead;
                while ((bytesRead = byteIn.read(readContext, 0, maxLen)) != -1) {
                    fileOut.write(readContext, 0, bytesRead);
                }
            }
        } catch (IllegalStateException | IOException e) {
            // Only the message survives this wrap; the original exception is not attached as a
            // cause.
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    
    @Override
    public void onDeleteFile(String relativePath, String fileName, String fileRename) {
        if(!StringUtils.isBlank(relativePath)){
            Validate.matchesPattern(relativePath, "/{1}[a-z|A-Z|0-9|_|/|\\.]+", "relativePath must begin with chartset '/' or relativePath noncompliance !!");
        }
        String absoluteDirPath = StringUtils.join(this.venusProperties.getFileRoot(), relativePath);
        String fullPath = StringUtils.join(absoluteDirPath, "/", fileRename);
        File fullPathFile = new File(fullPath);
        this.validateInsideFileRoot(fullPathFile);
        // A missing file is ignored; only a failed delete of an existing file raises an error.
        if(fullPathFile.exists()){
            Validate.isTrue(fullPathFile.delete(), "无法删除文件，因为没有操作权限[%s]，请检查文件存储的操作目录的权限", fullPath);
        }
    }
    
    @Override
    public byte[] onReadFileContent(String relativePath, String fileRename) {
        // Here the relative path gets only the root check, not the pattern check used by save and
        // delete.
        String absoluteDirPath = StringUtils.join(this.venusProperties.getFileRoot(), relativePath);
        String fullPath = StringUtils.join(absoluteDirPath, "/", fileRename);
        File fullPathFile = new File(fullPath);
        this.validateInsideFileRoot(fullPathFile);
        // Missing paths and directories both yield an empty array, which looks the same as an
        // empty file.
        if(!fullPathFile.exists()){
            return new byte[0];
        }
        if(!fullPathFile.isFile()){
            return new byte[0];
        }
        byte[] fileContents = null;
        // The whole file is read into memory in 200 KB chunks; any failure is rethrown with the
        // original exception kept as the cause.
        try (FileInputStream fileIn = new FileInputStream(fullPathFile)){
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()){
                int maxLen = 200 * 1024;
                byte[] readContext = new byte[maxLen];
                int bytesRead;
                while ((bytesRead = fileIn.read(readContext, 0, maxLen)) != -1) {
                    out.write(readContext, 0, bytesRead);
                }
                fileContents = out.toByteArray();
            }
            return fileContents;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    @Override
    public File onGetFile(String relativePath, String fileRename) {
        String absoluteDirPath = StringUtils.join(this.venusProperties.getFileRoot(), relativePath);
        String fullPath = StringUtils.join(absoluteDirPath, "/", fileRename);
        File fullPathFile = new File(fullPath);
        this.validateInsideFileRoot(fullPathFile);
        // Returns null when the path is missing or is a directory.
        if(!fullPathFile.exists()){
            return null;
        }
        if(!fullPathFile.isFile()){
            return null;
        }
        return fullPathFile;
    }

    private void validateInsideFileRoot(File file) {
        // Appending "/" and normalising makes the root an absolute path without . or .. parts;
        // Path.startsWith compares whole name elements, so /data/files2 is not inside /data/files,
        // while /data/files/../etc normalises to /data/etc and fails.
        Path rootPath = Paths.get(StringUtils.join(this.venusProperties.getFileRoot(), "/")).toAbsolutePath().normalize();
        Path filePath = file.toPath().toAbsolutePath().normalize();
        Validate.isTrue(filePath.startsWith(rootPath), "文件路径超出了文件存储的根目录，请检查!!");
    }

}
