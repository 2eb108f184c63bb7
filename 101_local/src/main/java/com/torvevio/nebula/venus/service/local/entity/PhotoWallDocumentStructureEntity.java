/*
 * JPA entity for table photo_wall_doc_stru, with one row per photo wall type. Each row is
 * identified by a unique code and a name, and owns the lazily loaded list of field definitions
 * that describe that type's document structure. Ids and operation columns come from UuidOpEntity.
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

/**
 * <p>
 * Description: 特性照片墙类型下,ES文档的特定结构描述
 * </p>
 * 
 */
@ApiModel(value = "PhotoWallDocumentStructureEntity", description = "特性照片墙类型下,ES文档的特定结构描述")
@Entity
@Table(name = "photo_wall_doc_stru")
public class PhotoWallDocumentStructureEntity extends UuidOpEntity {

	private static final long serialVersionUID = 1764457532782146179L;

	/**
	 * Required and unique, so each wall type code can be registered only once.
	 */
	@Column(name = "code", length = 255, nullable = false, unique = true, columnDefinition = "VARCHAR2(255)")
	private String code;

	@Column(name = "name", length = 255, nullable = false, columnDefinition = "VARCHAR2(255)")
	private String name;

	/**
	 * The link is owned by documentStructure on each field row. Adding a field to this list alone
	 * stores nothing: the field's documentStructure must be set and the field saved. There is no
	 * cascade, so fields are persisted and deleted separately. Because the list is lazy, it must
	 * be read while the persistence context is still open.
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

	public void setPhotoWallDocumentStructureFields(
			List<PhotoWallDocumentStructureFieldEntity> photoWallDocumentStructureFields) {
		this.photoWallDocumentStructureFields = photoWallDocumentStructureFields;
	}

}
