package com.torvevio.nebula.venus.service.local.repository;

import com.torvevio.nebula.venus.service.local.entity.PhotoWallDocumentStructureEntity;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 相册仓库类
 */
@Repository("PhotoWallDocumentStructureRepository")
public interface PhotoWallDocumentStructureRepository extends JpaRepository<PhotoWallDocumentStructureEntity, String>, JpaSpecificationExecutor<PhotoWallDocumentStructureEntity> {

    /**
     * 根据code编码查询信息详情
     * @param code
     * @return
     */
    @Query("from PhotoWallDocumentStructureEntity p left join fetch p.photoWallDocumentStructureFields  where p.code = :code ")
    PhotoWallDocumentStructureEntity findDetailsByCode(@Param("code") String code);
}
