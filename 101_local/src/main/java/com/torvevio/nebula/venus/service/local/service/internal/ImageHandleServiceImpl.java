/*
 * Serves image bytes looked up through FileHandleService, either by file record id or by relative
 * path and stored file name, and can run them through the effect chain of the base class. All
 * three entry points meet in imageContents, which returns null for missing or empty content and
 * applies effects only when a description is given and the extension is one of five bitmap
 * formats.
 */
package com.torvevio.nebula.venus.service.local.service.internal;

import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.service.image.ImageHandleService;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 图片查询服务：读取文件内容，并按特效说明处理位图文件
 * @see com.torvevio.nebula.venus.sdk.service.image.ImageHandleService
 */
public class ImageHandleServiceImpl extends AbstractImageHandleService implements ImageHandleService {

    @Autowired
    private FileHandleService fileHandleService;

    @Override
    public byte[] imageQueryById(String id, String special) throws IOException {
        OrdinaryFileVo ordinaryFile = this.fileHandleService.findById(id);
        if (ordinaryFile == null) {
            // An unknown id returns null, the same result as a record whose content is missing.
            return null;
        }
        byte[] contents = this.fileHandleService.findContentByFilePathAndFileRename(ordinaryFile.getRelativeLocal(), ordinaryFile.getFileName());
        return this.imageContents(contents, special, ordinaryFile.getPrefix());
    }

    @Override
    public byte[] imageQuery(String relativePath, String imageFile, String prefix, String special) throws IOException {
        // The stored name is rebuilt as name.prefix, so photo and png give photo.png;
        // StringUtils.join writes a null part as empty.
        String fileRename = StringUtils.join(imageFile, ".", prefix);
        byte[] contents = this.fileHandleService.findContentByFilePathAndFileRename(relativePath, fileRename);
        return this.imageContents(contents, special, prefix);
    }

    @Override
    public byte[] imageQuery(String relativePath, String fileRename) throws IOException {
        byte[] contents = this.fileHandleService.findContentByFilePathAndFileRename(relativePath, fileRename);
        // With no description the stored bytes come back unchanged.
        return this.imageContents(contents, null, null);
    }

    /**
     * 没有内容时返回null；特效只作用于位图文件（bmp/jpg/jpeg/png/gif）
     */
    private byte[] imageContents(byte[] contents, String special, String prefix) throws IOException {
        if (contents == null || contents.length == 0) {
            return null;
        }
        // The extension check ignores case and fails for a null prefix, so PNG is processed while
        // svg or a missing prefix returns the bytes as stored.
        if (StringUtils.isBlank(special) || !StringUtils.equalsAnyIgnoreCase(prefix, "jpeg", "jpg", "gif", "bmp", "png")) {
            return contents;
        }
        return super.fileContentsQuery(contents, special, StringUtils.lowerCase(prefix));
    }
}
