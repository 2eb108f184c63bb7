/*
 * Maps one field definition of a photo-wall document structure: its code, Java type name, display
 * name, ES field type and whether ES analysis is turned on. Each row belongs to exactly one
 * PhotoWallDocumentStructureEntity through the document_structure join column, which is the owning
 * side of that relation. A unique index on (document_structure, field_code) allows each field code
 * only once within a structure, though the same code may recur across structures.
 */
package com.torvevio.nebula.venus.service.local.entity;

import com.torvevio.nebula.common.entity.UuidEntity;

import io.swagger.annotations.ApiModel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@ApiModel(value = "PhotoWallDocumentStructureEntity", description = "特性照片墙类型下,ES文档的特定结构描述")
@Entity
@Table(name = "photo_wall_document_structure_field", indexes = { @Index(columnList = "document_structure , field_code", unique = true) })
public class PhotoWallDocumentStructureFieldEntity extends UuidEntity {

	private static final long serialVersionUID = 8076184114075023049L;

	// This side owns the relation, so the value set here is what lands in the document_structure
	// column. The column is not null, so a field cannot be saved without its structure. The parent
	// is fetched lazily on first access.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "document_structure", nullable = false, columnDefinition = "varchar(255) COMMENT '对应的照片墙类型结构'")
	private PhotoWallDocumentStructureEntity documentStructure;

	// Up to 64 characters, unique only in combination with documentStructure.
	@Column(name = "field_code", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '字段的英文名'")
	private String fieldCode;

	// Stored as a type name string of up to 64 characters. It is not checked against any real
	// class here.
	@Column(name = "field_class", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '字段的java类型'")
	private String fieldClass;

	@Column(name = "field_name", length = 255, nullable = false, columnDefinition = "varchar(255) COMMENT '字段中文意义'")
	private String fieldName;

	// The column is not null, so this must be set to true or false before saving, as a null
	// Boolean would fail the insert.
	@Column(name = "is_analyzer", nullable = false, columnDefinition = "bit(1) COMMENT '该字段在ES中是否启用分词检索（如果启用分词检索，则固定使用ik_max_word） '")
	private Boolean analyzer;

	// Not null and kept as free text of up to 64 characters, separate from fieldClass.
	@Column(name = "es_field_type", length = 64, nullable = false, columnDefinition = "varchar(64) COMMENT '该字段在ES中的字段类型'")
	private String esFieldType;

	public PhotoWallDocumentStructureEntity getDocumentStructure() {
		return documentStructure;
	}

	// Setting the parent here is what creates or changes the link in the database, since the
	// parent's list is mapped by this field.
	public void setDocumentStructure(PhotoWallDocumentStructureEntity documentStructure) {
		this.documentStructure = documentStructure;
	}

	public String getFieldCode() {
		return fieldCode;
	}

	public void setFieldCode(String fieldCode) {
		this.fieldCode = fieldCode;
	}

	public String getFieldClass() {
		return fieldClass;
	}

	public void setFieldClass(String fieldClass) {
		this.fieldClass = fieldClass;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Boolean getAnalyzer() {
		return analyzer;
	}

	public void setAnalyzer(Boolean analyzer) {
		this.analyzer = analyzer;
	}

	public String getEsFieldType() {
		return esFieldType;
	}

	public void setEsFieldType(String esFieldType) {
		this.esFieldType = esFieldType;
	}
}
