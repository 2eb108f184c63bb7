package com.torvevio.nebula.venus.service.local.repository;

import com.torvevio.nebula.venus.service.local.entity.DocumentEntity;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 文档 jpa仓库
 */
@Repository("DocumentRepository")
public interface DocumentRepository extends JpaRepository<DocumentEntity, String>, JpaSpecificationExecutor<DocumentEntity> {

  /**
   * 统计没有上级文档且标题为title的文档数量
   */
  @Query("select count(d) from DocumentEntity d where d.parent is null and d.title = :title")
  long countByNullParentAndTitle(@Param("title") String title);

  /**
   * 统计上级文档为parentId且标题为title的文档数量
   */
  @Query("select count(d) from DocumentEntity d where d.parent.id = :parentId and d.title = :title")
  long countByParentAndTitle(@Param("title") String title, @Param("parentId") String parentId);

  /**
   * 查询上级文档为parentId的所有文档
   */
  @Query("from DocumentEntity d where d.parent.id = :parentId order by d.sort")
  List<DocumentEntity> findByParent(@Param("parentId") String parentId);

  /**
   * 查询所有的根文档（没有上级文档）
   */
  @Query("from DocumentEntity d where d.parent is null order by d.sort")
  Set<DocumentEntity> findByNullParent();

  /**
   * 查询没有上级文档且标题为title的文档
   */
  @Query("from DocumentEntity d where d.parent is null and d.title = :title")
  DocumentEntity findByNullParentAndTitle(@Param("title") String title);

  /**
   * 查询上级文档为parentId且标题为title的文档
   */
  @Query("from DocumentEntity d where d.parent.id = :parentId and d.title = :title")
  DocumentEntity findByParentAndTitle(@Param("title") String title, @Param("parentId") String parentId);
}
