/*
 * Spring Data repository for chunk records keyed by String ID; the chunk upload service uses it to
 * list a file's chunks and to find one chunk by number.
 */
package com.torvevio.nebula.venus.service.local.repository;

import com.torvevio.nebula.venus.service.local.entity.ChunkFileItemEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * @className: ChunkFileItemRepository
 * @description: 分块文件分片 repository
 */
@Repository("ChunkFileItemRepository")
public interface ChunkFileItemRepository extends JpaRepository<ChunkFileItemEntity, String>, JpaSpecificationExecutor<ChunkFileItemEntity> {

    /**
     * Returns every chunk stored under one chunk file ID; both the merge and the progress query
     * read this list.
     */
    List<ChunkFileItemEntity> findByChunkFileId(String chunkFileId);

    /**
     * Finds one chunk by file ID and number; a non-null result makes uploadChunk skip storing that
     * chunk again.
     */
    ChunkFileItemEntity findByChunkFileIdAndAndChunkNumber(String chunkFileId,Integer chunkNumber);
}
