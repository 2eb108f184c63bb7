/*
 * Spring Data JPA repository for document structures keyed by String, with one lookup that loads a
 * structure together with its fields.
 */
package com.torvevio.nebula.venus.local.repository;

import com.torvevio.nebula.venus.local.entity.PhotoWallDocumentStructureEntity;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository("PhotoWallDocumentStructureRepository")
public interface PhotoWallDocumentStructureRepository extends JpaRepository<PhotoWallDocumentStructureEntity, String>,
		JpaSpecificationExecutor<PhotoWallDocumentStructureEntity> {
	/**
	 * The left join fetch fills the field collection in the same query and still returns a
	 * structure that has no fields; no match gives null.
	 */
	@Query("from PhotoWallDocumentStructureEntity p left join fetch p.photoWallDocumentStructureFields "
			+ " where p.code = :code ")
	public PhotoWallDocumentStructureEntity findDetailsByCode(@Param("code") String code);
}
