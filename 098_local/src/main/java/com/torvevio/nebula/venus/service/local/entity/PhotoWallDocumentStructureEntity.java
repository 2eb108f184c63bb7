/*
 * Describes one kind of photo-wall document by a unique code and a display name. It owns a lazily
 * loaded list of field definitions held in photo_wall_document_structure_field. The link is kept
 * on the field side, so the list is read-only from the database's view here.
 */
package com.torvevio.nebula.venus.service.local.entity;

import com.torvevio.nebula.common.entity.UuidOpEntity;

import io.swagger.annotations.ApiModel;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@ApiModel(value = "PhotoWallDocumentStructureEntity", description = "特性照片墙类型下,ES文档的特定结构描述")
@Entity
@Table(name = "photo_wall_document_structure")
public class PhotoWallDocumentStructureEntity extends UuidOpEntity {

	private static final long serialVersionUID = 1764457532782146179L;

	/**
	 * Unique and not null across the table, so two structures cannot share a code.
	 */
	@Column(name = "code", length = 255, nullable = false, unique = true, columnDefinition = "varchar(255) COMMENT '照片墙类型文档的编号，对应其在venus.client中PhotoWallRegister实现中的code'")
	private String code;

	@Column(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COMMENT '照片墙类型文档的中文名字，对应其在venus.client中PhotoWallRegister实现中的name'")
	private String name;

	/**
	 * Because of mappedBy, the foreign key lives in
	 * PhotoWallDocumentStructureFieldEntity.documentStructure. Adding to or removing from this
	 * list alone writes nothing. The list is loaded on first access, which needs an open
	 * persistence context.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "documentStructure")
	private List<PhotoWallDocumentStructureFieldEntity> photoWallDocumentStructureFields;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PhotoWallDocumentStructureFieldEntity> getPhotoWallDocumentStructureFields() {
		return photoWallDocumentStructureFields;
	}

	/**
	 * Replacing the list does not move or delete field rows. Each field's own documentStructure
	 * must be set for the change to persist.
	 */
	public void setPhotoWallDocumentStructureFields(
			List<PhotoWallDocumentStructureFieldEntity> photoWallDocumentStructureFields) {
		this.photoWallDocumentStructureFields = photoWallDocumentStructureFields;
	}

}
