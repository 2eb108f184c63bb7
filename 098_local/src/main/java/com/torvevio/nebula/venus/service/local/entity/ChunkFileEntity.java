/*
 * Maps the parent record of a chunked upload to the engine_chunk_file table. It holds the source
 * file name, its extension and how many chunks the file was split into. Tenant and operation
 * fields come from TenantOpEntity.
 */
package com.torvevio.nebula.venus.service.local.entity;

import com.torvevio.nebula.common.entity.TenantOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 文件分块主体记录信息表
 *
 */
@ApiModel(value = "ChunkFileEntity", description = "文件分块主体记录信息")
@Entity
@Table(name = "engine_chunk_file")
public class ChunkFileEntity extends TenantOpEntity {
	private static final long serialVersionUID = -5388143649567324426L;
	
	/**
	 * 文件的原始名
	 */
	@ApiModelProperty(value = "源文件名称")
	@Column(name = "original_name", columnDefinition = "varchar(255) COMMENT '源文件名称'")
	private String originalFileName;

	/**
	 * 文件的扩展类型，例如：png、gif、jpg等
	 */
	@ApiModelProperty(value = "文件的扩展类型，例如：png、gif、jpg等")
	@Column(name = "prefix", columnDefinition = "varchar(32) COMMENT '文件的扩展类型，例如：png、gif、jpg等'")
	private String prefix;

	/**
	 * 文件总分块数
	 */
	@ApiModelProperty(value = "文件总分块数")
	@Column(name = "total_chunks", columnDefinition = "int(10) COMMENT '文件的扩展类型，例如：png、gif、jpg等'")
	private Integer totalChunks;

	public String getOriginalFileName() {
		return originalFileName;
	}

	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * The total_chunks column is not declared not null, so this can return null for a record saved
	 * before the count was set.
	 */
	public Integer getTotalChunks() {
		return totalChunks;
	}

	/**
	 * Only the count is stored here. The individual chunks are separate ChunkFileItemEntity rows
	 * that point to a parent through a plain string column, not a JPA relation.
	 */
	public void setTotalChunks(Integer totalChunks) {
		this.totalChunks = totalChunks;
	}

}
