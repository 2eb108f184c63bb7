/*
 * JPA entity for table engine_file. It holds one row per uploaded ordinary or image attachment:
 * who committed it, its stored and original names, its relative storage directory, its extension,
 * its validity cutoff, its size and its full URL. Tenant and operation columns come from
 * TenantOpEntity. The two declared indexes support lookups by original name within a directory and
 * filtering by the effective date. Column definitions use the Oracle types VARCHAR2, NUMBER and
 * DATE, so generated schema depends on that dialect.
 */
package com.torvevio.nebula.venus.service.local.entity;

import com.torvevio.nebula.common.entity.TenantOpEntity;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * <p>
 * Description: 普通附件、图片附件的记录实体
 * </p>
 * 
 */
@ApiModel(value = "OrdinaryFileEntity", description = " 普通文件附件、图片附件的记录信息")
@Entity
@Table(name = "engine_file", indexes = {
		@Index(name = "engine_file_idx1", columnList = "original_name , relative_local"),
		@Index(name = "engine_file_idx2", columnList = "effective_date"), })
public class OrdinaryFileEntity extends TenantOpEntity {

	private static final long serialVersionUID = -8713644330539585178L;

	// Limited to 64 characters by both the length attribute and the column definition.
	@ApiModelProperty(name = "commitUser", value = "文件的上传者", required = false)
	@Column(name = "commit_user", length = 64, nullable = true, columnDefinition = "VARCHAR2(64)")
	private String commitUser;

	// Unique across the whole table, so the naming scheme used at upload must never produce the
	// same stored name twice; saving a duplicate fails with a constraint violation.
	@ApiModelProperty(name = "fileName", value = "重命名后的文件名字", required = false)
	@Column(name = "file_name", nullable = true, unique = true, columnDefinition = "VARCHAR2(255)")
	private String fileName;

	// Not unique; the same upload name can occur many times, and engine_file_idx1 pairs it with
	// relative_local for lookups.
	@ApiModelProperty(name = "originalFileName", value = "重命名前的文件名字", required = false)
	@Column(name = "original_name", nullable = true, columnDefinition = "VARCHAR2(255)")
	private String originalFileName;

	// Combined with fileName to locate the file on disk. It is relative, so the storage root is
	// supplied elsewhere.
	@ApiModelProperty(name = "relativeLocal", value = "文件在本地的存储目录（相对位置，不包括）", required = false)
	@Column(name = "relative_local", nullable = true, columnDefinition = "VARCHAR2(255)")
	private String relativeLocal;

	// Up to 32 characters.
	@ApiModelProperty(name = "prefix", value = "文件的扩展类型，例如：png、gif、jpg等", required = false)
	@Column(name = "prefix", nullable = true, length = 32, columnDefinition = "VARCHAR2(32)")
	private String prefix;

	// JSON output and input use "yyyy-MM-dd HH:mm:ss" in GMT+8, so an instant of 2:00 UTC is
	// written as 10:00. Form and query binding parses the same pattern, with no zone given.
	@ApiModelProperty(name = "effectiveDate", value = "文件有效期截止", required = false)
	@Column(name = "effective_date", nullable = true, columnDefinition = "DATE")
	@JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private Date effectiveDate;

	// NUMBER(20) holds any long, because Long.MAX_VALUE 9223372036854775807 has 19 digits. Null
	// means the size was not recorded.
	@ApiModelProperty(name = "fileSize", value = "文件大小单位Byte（字节）", required = false)
	@Column(name = "file_size", nullable = true, columnDefinition = "NUMBER(20)")
	private Long fileSize;

	// No nullable attribute is given, so the JPA default of nullable applies; the maximum length
	// is 512 characters.
	@ApiModelProperty(name = "fullUrl", value = "文件全路径url")
	@Column(name = "full_url", columnDefinition = "VARCHAR2(512)")
	private String fullUrl;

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

	public String getFullUrl() {
		return fullUrl;
	}

	public void setFullUrl(String fullUrl) {
		this.fullUrl = fullUrl;
	}
}
