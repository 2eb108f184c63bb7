/*
 * Spring Data JPA repository for document structure fields keyed by String, adding a bulk delete
 * by owning structure to the inherited CRUD, paging and Specification queries.
 */
package com.torvevio.nebula.venus.local.repository;

import com.torvevio.nebula.venus.local.entity.PhotoWallDocumentStructureFieldEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository("PhotoWallDocumentStructureFieldRepository")
public interface PhotoWallDocumentStructureFieldRepository extends JpaRepository<PhotoWallDocumentStructureFieldEntity,String>,JpaSpecificationExecutor<PhotoWallDocumentStructureFieldEntity>{
    /**
     * Native SQL that deletes every row whose document_structure column equals the argument; as a
     * modifying query it needs an active transaction and skips any entities already loaded.
     */
    @Modifying
    @Query(value = "delete from photo_wall_document_structure_field p where p.document_structure = :documentStructure",nativeQuery = true)
    public void deleteByDocumentStructure(@Param("documentStructure")String structure);
}
