/*
 * Maps one chunk of a split upload to the engine_chunk_file_item table. Each row names its parent
 * by the string chunkFileId, gives its position as chunkNumber, and records where the chunk's
 * bytes sit on local disk (relativeLocal plus the renamed chunkFileName). A unique index on
 * (chunk_file_id, chunk_number) lets each position appear only once per parent. Saving a second
 * chunk 3 for the same parent is therefore rejected by the database.
 */
package com.torvevio.nebula.venus.service.local.entity;

import com.torvevio.nebula.common.entity.TenantOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * 文件分块明细记录实体类
 *
 */
@ApiModel(value = "ChunkFileItemEntity", description = "文件分块明细记录信息")
@Entity
@Table(name = "engine_chunk_file_item", indexes = { @Index(columnList = "chunk_file_id, chunk_number", unique = true) })
public class ChunkFileItemEntity extends TenantOpEntity {
	private static final long serialVersionUID = 5261343835384084302L;
	
	// This is a raw id string of up to 64 characters, not an entity reference, so JPA does not
	// check that the parent exists.
	@ApiModelProperty(value = "分块文件主体ID")
	@Column(name = "chunk_file_id", columnDefinition = "varchar(64) not null COMMENT '分块文件主体ID'")
	private String chunkFileId;

	/**
	 * 分块数(文件分块后属于第几块)
	 */
	@ApiModelProperty(value = "分块数(文件分块后属于第几块)")
	@Column(name = "chunk_number", columnDefinition = "int(10) not null COMMENT '分块数(文件分块后属于第几块)'")
	private Integer chunkNumber;

	// Keeps the name the chunk was uploaded under, apart from the stored name below.
	@ApiModelProperty(value = "分块文件源名称")
	@Column(name = "chunk_original_file_name", columnDefinition = "varchar(255) COMMENT '分块文件源名称'")
	private String chunkOriginalFileName;

	// This is the name the chunk is actually saved under. Together with relativeLocal, it is what
	// locates the bytes on disk.
	@ApiModelProperty(value = "分块文件重命名名称")
	@Column(name = "chunk_file_name", columnDefinition = "varchar(255) COMMENT '分块文件重命名名称'")
	private String chunkFileName;

	// Holds only a directory relative to some storage root, so a full path needs that root
	// prepended.
	@ApiModelProperty(value = "文件在本地的存储目录（相对位置，不包括）")
	@Column(name = "relative_local", columnDefinition = "varchar(255) COMMENT '文件在本地的存储目录（相对位置，不包括）'")
	private String relativeLocal;

	public String getChunkFileId() {
		return chunkFileId;
	}

	public void setChunkFileId(String chunkFileId) {
		this.chunkFileId = chunkFileId;
	}

	// Both this and chunkFileId are not null and together unique, so a row cannot be saved without
	// a position.
	public Integer getChunkNumber() {
		return chunkNumber;
	}

	public void setChunkNumber(Integer chunkNumber) {
		this.chunkNumber = chunkNumber;
	}

	public String getRelativeLocal() {
		return relativeLocal;
	}

	public void setRelativeLocal(String relativeLocal) {
		this.relativeLocal = relativeLocal;
	}

	public String getChunkOriginalFileName() {
		return chunkOriginalFileName;
	}

	public void setChunkOriginalFileName(String chunkOriginalFileName) {
		this.chunkOriginalFileName = chunkOriginalFileName;
	}

	public String getChunkFileName() {
		return chunkFileName;
	}

	public void setChunkFileName(String chunkFileName) {
		this.chunkFileName = chunkFileName;
	}

}
