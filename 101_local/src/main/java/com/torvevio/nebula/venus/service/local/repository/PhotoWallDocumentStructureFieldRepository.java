/*
 * Spring Data JPA repository for document-structure field entities keyed by String ids; besides
 * the inherited CRUD and Specification queries it adds one bulk delete by parent structure.
 */
package com.torvevio.nebula.venus.service.local.repository;

import com.torvevio.nebula.venus.service.local.entity.PhotoWallDocumentStructureFieldEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 相册文档数据项目 jpa仓库
 */
@Repository("PhotoWallDocumentStructureFieldRepository")
public interface PhotoWallDocumentStructureFieldRepository extends JpaRepository<PhotoWallDocumentStructureFieldEntity, String>, JpaSpecificationExecutor<PhotoWallDocumentStructureFieldEntity> {

    /**
     * Native bulk delete of every field row whose document_structure column matches; it goes
     * straight to SQL, so field entities already loaded are not updated.
     */
    @Modifying
    @Query(value = "delete from photo_wall_doc_stru_field p where p.document_structure = :documentStructure", nativeQuery = true)
    void deleteByDocumentStructure(@Param("documentStructure") String documentStructure);
}
