package com.torvevio.nebula.venus.service.local.repository;

import com.torvevio.nebula.venus.service.local.entity.PhotoWallDocumentStructureFieldEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 本地文件存储服务实现方案专属{@link PhotoWallDocumentStructureFieldEntity}的Reposiotry
 * @className: PhotoWallDocumentStructureFieldRepository
 * @description: 本地文件存储服务实现方案专属{@link PhotoWallDocumentStructureFieldEntity}的Reposiotry
 */
@Repository("PhotoWallDocumentStructureFieldRepository")
public interface PhotoWallDocumentStructureFieldRepository
	extends JpaRepository<PhotoWallDocumentStructureFieldEntity, String>, JpaSpecificationExecutor<PhotoWallDocumentStructureFieldEntity> {

	/**
	 * 根据{@link PhotoWallDocumentStructureFieldEntity}的父节点基准ID总父节点为基准，建立起级联删除
	 * 效果
	 * 
	 * @param documentStructure
	 *          父节点基准ID
	 */
	@Modifying
	@Query(value = "delete from photo_wall_document_structure_field p where p.document_structure = :documentStructure", nativeQuery = true)
	void deleteByDocumentStructure(@Param("documentStructure") String documentStructure);
}
