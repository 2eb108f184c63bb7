/*
 * JPA entity mapped to the engine_file table, one row per stored attachment. It records the
 * uploader, the stored (renamed) and original file names, the relative directory, the extension,
 * an expiry date and the size in bytes. Two indexes back lookups: one on original name plus
 * directory, one on expiry date. Every column is nullable, and the accessors copy values in and
 * out without checks.
 */
package com.torvevio.platform.venus.service.local.entity;

import com.torvevio.platform.common.entity.TenantOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * 普通文件附件、图片附件的记录信息
 * <p>
 * {@link OrdinaryFileEntity}
 * </p>
 */
@ApiModel(value = "OrdinaryFileEntity", description = " 普通文件附件、图片附件的记录信息")
@Entity
@Table(name = "engine_file", indexes = {
        @Index(columnList = "original_name , relative_local"),
        @Index(columnList = "effective_date")
})
public class OrdinaryFileEntity extends TenantOpEntity {

    private static final long serialVersionUID = -8713644330539585178L;

    @ApiModelProperty(name = "commitUser", value = "文件的上传者", required = false)
    @Column(name = "commit_user", length = 64, nullable = true, columnDefinition = "varchar(64) COMMENT '文件的上传者'")
    private String commitUser;

    @ApiModelProperty(name = "fileName", value = "重命名后的文件名字", required = false)
    @Column(name = "file_name", nullable = true, unique = true, columnDefinition = "varchar(255) COMMENT '重命名后的文件名字'")
    private String fileName;

    @ApiModelProperty(name = "originalFileName", value = "重命名前的文件名字", required = false)
    @Column(name = "original_name", nullable = true, columnDefinition = "varchar(255) COMMENT '重命名前的文件名字'")
    private String originalFileName;

    // Holds only the directory part relative to the storage root; the full path is formed
    // elsewhere by combining it with the root and fileName.
    @ApiModelProperty(name = "relativeLocal", value = "文件在本地的存储目录（相对位置，不包括）", required = false)
    @Column(name = "relative_local", nullable = true, columnDefinition = "varchar(255) COMMENT '文件在本地的存储目录（相对位置，不包括）'")
    private String relativeLocal;


    @ApiModelProperty(name = "prefix", value = "文件的扩展类型，例如：png、gif、jpg等", required = false)
    @Column(name = "prefix", nullable = true, length = 32, columnDefinition = "varchar(32) COMMENT '文件的扩展类型，例如：png、gif、jpg等'")
    private String prefix;

    // Paired with its own index so records can be queried by expiry without a full table scan.
    @ApiModelProperty(name = "effectiveDate", value = "文件有效期截止", required = false)
    @Column(name = "effective_date", nullable = true, columnDefinition = "datetime COMMENT '文件有效期截止，默认为3999-01-01 00:00:00'")
    private Date effectiveDate;

    // Stored as a nullable Long, so an unknown size stays null rather than 0.
    @ApiModelProperty(name = "fileSize", value = "文件大小单位Byte（字节）", required = false)
    @Column(name = "file_size", nullable = true, columnDefinition = "bigint(20) COMMENT '文件大小单位Byte（字节）'")
    private Long fileSize;

    public String getCommitUser() {
        return commitUser;
    }

    public void setCommitUser(String commitUser) {
        this.commitUser = commitUser;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public String getRelativeLocal() {
        return relativeLocal;
    }

    public void setRelativeLocal(String relativeLocal) {
        this.relativeLocal = relativeLocal;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }
}
