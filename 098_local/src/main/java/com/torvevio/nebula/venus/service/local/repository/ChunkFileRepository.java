package com.torvevio.nebula.venus.service.local.repository;

import com.torvevio.nebula.venus.service.local.entity.ChunkFileEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * @className: ChunkFileRepository
 * @description: 分块文件主体 repository
 */
@Repository("ChunkFileRepository")
public interface ChunkFileRepository extends JpaRepository<ChunkFileEntity, String>, JpaSpecificationExecutor<ChunkFileEntity> {

}
