/*
 * JPA entity for table photo_wall_doc_stru_field. Each row defines one field of a wall type's
 * document structure: its code, class, display name, analyzer flag and document field type. Each
 * row points at its owning PhotoWallDocumentStructureEntity. The unique index on
 * (document_structure, field_code) allows a field code only once per structure, though different
 * structures may reuse it. Every mapped column is declared not null, so all properties must be set
 * before saving.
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

/**
 * <p>
 * Description: 特性照片墙类型下,ES文档的特定结构描述
 * </p>
 * 
 */
@ApiModel(value = "PhotoWallDocumentStructureEntity", description = "特性照片墙类型下,ES文档的特定结构描述")
@Entity
@Table(name = "photo_wall_doc_stru_field", indexes = {
		@Index(name = "photo_w_d_s_field_idx1", columnList = "document_structure , field_code", unique = true) })
public class PhotoWallDocumentStructureFieldEntity extends UuidEntity {

	private static final long serialVersionUID = 8076184114075023049L;

	// This is the owning side of the relation; its join column stores the structure's id as
	// VARCHAR2(255). The parent is loaded only when it is accessed.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "document_structure", nullable = false, columnDefinition = "VARCHAR2(255)")
	private PhotoWallDocumentStructureEntity documentStructure;

	// Up to 64 characters, and unique within one structure through photo_w_d_s_field_idx1.
	@Column(name = "field_code", length = 64, nullable = false, columnDefinition = "VARCHAR2(64)")
	private String fieldCode;

	@Column(name = "field_class", length = 64, nullable = false, columnDefinition = "VARCHAR2(64)")
	private String fieldClass;

	@Column(name = "field_name", length = 255, nullable = false, columnDefinition = "VARCHAR2(255)")
	private String fieldName;

	// A Boolean held in a two-character string column. The not-null column definition means a null
	// flag fails on insert.
	@Column(name = "is_analyzer", nullable = false, columnDefinition = "VARCHAR2(2)")
	private Boolean analyzer;

	// Up to 64 characters and required.
	@Column(name = "es_field_type", length = 64, nullable = false, columnDefinition = "VARCHAR2(64)")
	private String esFieldType;


	public PhotoWallDocumentStructureEntity getDocumentStructure() {
		return documentStructure;
	}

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
